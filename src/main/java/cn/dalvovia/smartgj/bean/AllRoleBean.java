package cn.dalvovia.smartgj.bean;

/**
 * Reply of role/find/all. Only named in NetWorks' types; no caller reads a member.
 */
public class AllRoleBean {
}
