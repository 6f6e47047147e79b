package cn.dalvovia.smartgj.bean;

/**
 * Reply of box/permission/check and box/exist (result) and of lock/exists (exists).
 * It does not extend BaseBean, which already has a "result" field.
 */
public class ExistBean {
    private boolean result;
    private boolean exists;
    private String errorMessage;

    public boolean isResult() {
        return result;
    }

    public boolean isExists() {
        return exists;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
