package cn.dalvovia.smartgj.bean;

/**
 * One error code of errorCodes, offered as a filter of the warning list.
 */
public class ErrorBean {
    private int code;
    private String describe;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
