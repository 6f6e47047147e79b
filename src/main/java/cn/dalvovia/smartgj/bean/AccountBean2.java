package cn.dalvovia.smartgj.bean;

import java.util.List;

/**
 * A page of account/find. checked is the row's selection on screen, not sent by the server.
 */
public class AccountBean2 {
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        private int id;
        private String name;
        private boolean checked;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean getChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
