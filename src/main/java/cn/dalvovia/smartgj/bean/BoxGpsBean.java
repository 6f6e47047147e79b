/*
 * Holds the data for one map marker: id and serial number to label it, latitude and longitude to
 * place it, and the open and lock states as strings.
 */
package cn.dalvovia.smartgj.bean;

/**
 * Map position and state of one box (box/find/all/gps).
 */
public class BoxGpsBean {
    private int id;
    private String serialNo;
    /**
     * Both coordinates read as 0.0 when the reply omits them.
     */
    private double latitude;
    private double longitude;
    private String openStatus;
    private String lockStatus;

    public int getId() {
        return id;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getOpenStatus() {
        return openStatus;
    }

    public String getLockStatus() {
        return lockStatus;
    }
}
