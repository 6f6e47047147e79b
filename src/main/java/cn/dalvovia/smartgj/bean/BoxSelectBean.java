package cn.dalvovia.smartgj.bean;

/**
 * A box picked for a new work order, built in code from the picker's id to serial map.
 */
public class BoxSelectBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
