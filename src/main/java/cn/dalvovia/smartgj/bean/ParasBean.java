package cn.dalvovia.smartgj.bean;

/**
 * Form field "paras" of the device-simulator command (NetWorks.openClocks, which nothing calls);
 * Retrofit sends its toString(). No caller reads a member.
 */
public class ParasBean {
}
