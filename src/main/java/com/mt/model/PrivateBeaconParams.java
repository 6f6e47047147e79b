/*
 * Holds the settings of one numbered beacon broadcast: its weight, iBeacon uuid (8-4-4-4-12 hex
 * text), major, minor and tx power, each with a getter and setter and no validation.
 */
package com.mt.model;

public class PrivateBeaconParams {
	private int id = 0;
	private int sendweight = 0;
	private String uuid = "";
	private int major = 0;
	private int minor = 0;
	private int txpower = 0;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSendweight() {
		return sendweight;
	}
	public void setSendweight(int sendweight) {
		this.sendweight = sendweight;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public int getMajor() {
		return major;
	}
	public void setMajor(int major) {
		this.major = major;
	}
	public int getMinor() {
		return minor;
	}
	public void setMinor(int minor) {
		this.minor = minor;
	}
	public int getTxpower() {
		return txpower;
	}
	public void setTxpower(int txpower) {
		this.txpower = txpower;
	}
}
