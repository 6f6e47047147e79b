package cn.dalvovia.smartgj.bean;

/**
 * A work order kept on the phone. TaskStartActivity stores the orders themselves under the login
 * id, so each stored entry is read as its own content.
 */
public class LocalListBean extends WorkOrderBean.ContentBean {

    public LocalListBean() {
        super(null, 0, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    public WorkOrderBean.ContentBean getContentBean() {
        return this;
    }
}
