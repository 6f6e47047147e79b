package cn.dalvovia.smartgj.bean;

/**
 * A ReportBean row as the chart page takes it (name, value); turned into JSON by fastjson.
 */
public class ReportCopyBean {
    private String name;
    private int value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
