package cn.dalvovia.smartgj.bean;

/**
 * Reply of eventLog/alarm/latest. Only named in NetWorks' types; no caller reads a member.
 */
public class WarnBean {
}
