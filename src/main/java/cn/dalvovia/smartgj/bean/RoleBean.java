package cn.dalvovia.smartgj.bean;

/**
 * A role choice of the account filters, built in code: id holds the role ids sent as roleIds
 * (e.g. "2,3"), name the label.
 */
public class RoleBean {
    private String id;
    private String name;

    public RoleBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
