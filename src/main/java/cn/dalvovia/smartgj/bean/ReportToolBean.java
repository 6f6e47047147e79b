package cn.dalvovia.smartgj.bean;

import java.util.List;

/**
 * A ReportBean row as the tooltip of the chart page takes it: a name and its named values;
 * turned into JSON by fastjson.
 */
public class ReportToolBean {
    private String name;
    private List<ValueBean> value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ValueBean> getValue() {
        return value;
    }

    public void setValue(List<ValueBean> value) {
        this.value = value;
    }

    public static class ValueBean {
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
}
