package cn.dalvovia.smartgj.bean;

/**
 * Reply of a @Url engineer lookup. Only named in NetWorks' types; no caller reads a member.
 */
public class BoxBean {
}
