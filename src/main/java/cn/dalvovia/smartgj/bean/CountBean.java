package cn.dalvovia.smartgj.bean;

/**
 * Bare reply of workOrder/count/todo and workOrder/count/started.
 */
public class CountBean {
    private int count;

    public int getCount() {
        return count;
    }
}
