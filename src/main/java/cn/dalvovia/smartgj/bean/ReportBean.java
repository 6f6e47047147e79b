package cn.dalvovia.smartgj.bean;

/**
 * One row of a report (report/installAmount, report/province/boxAmount): a label and its amount.
 */
public class ReportBean {
    private String field;
    private int amount;

    public String getField() {
        return field;
    }

    public int getAmount() {
        return amount;
    }
}
