/*
 * Holds a door's newest readings keyed by doorId. Every number is a primitive, so a reading
 * missing from the reply shows as 0.
 */
package cn.dalvovia.smartgj.bean;

/**
 * Latest sensor data of one door (sensor/data/latest). bat_voltage is in millivolts.
 */
public class DataBean {
    private int doorId;
    private double electric;
    /**
     * For example, 3600 here means 3.6 V.
     */
    private int bat_voltage;
    private double temperature;
    private double humidity;

    public int getDoorId() {
        return doorId;
    }

    public double getElectric() {
        return electric;
    }

    public int getBat_voltage() {
        return bat_voltage;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getHumidity() {
        return humidity;
    }
}
