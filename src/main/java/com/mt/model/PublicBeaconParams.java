/*
 * Holds plain beacon settings: transmit power, send frequency and an optional password, each with
 * a getter and setter and no validation.
 */
package com.mt.model;

public class PublicBeaconParams {
	private int sendpower = 0;
	private boolean pwd_enable = false;
	/**
	 * A default password is preset, with pwd_enable off until changed.
	 */
	private String pwd = "123456";
	private int sendhz = 0;
	public int getSendpower() {
		return sendpower;
	}
	public void setSendpower(int sendpower) {
		this.sendpower = sendpower;
	}
	public boolean isPwd_enable() {
		return pwd_enable;
	}
	public void setPwd_enable(boolean pwd_enable) {
		this.pwd_enable = pwd_enable;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public int getSendhz() {
		return sendhz;
	}
	public void setSendhz(int sendhz) {
		this.sendhz = sendhz;
	}
}
