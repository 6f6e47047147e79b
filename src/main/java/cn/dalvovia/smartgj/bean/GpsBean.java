package cn.dalvovia.smartgj.bean;

/**
 * Reply of box/nearest. Only named in NetWorks' types; no caller reads a member.
 */
public class GpsBean {
}
