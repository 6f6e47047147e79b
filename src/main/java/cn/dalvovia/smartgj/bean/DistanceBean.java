/*
 * Holds a single integer distance, which is 0 when the reply has no distance field.
 */
package cn.dalvovia.smartgj.bean;

/**
 * Reply of box/alarm/distance.
 */
public class DistanceBean {
    private int distance;

    public int getDistance() {
        return distance;
    }
}
