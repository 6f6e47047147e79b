/*
 * Carries one page of permission grants for a box. Each row names an account, the kind of grant,
 * and its start and end times.
 */
package cn.dalvovia.smartgj.bean;

import java.util.List;

/**
 * A page of box/permission/get: who may open a box, and for how long. type "LONG" means no end.
 */
public class PermissionBean {
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        /**
         * Keeps only the account's id and name.
         */
        private AccountBean account;
        private String type;
        private String startTime;
        /**
         * Both times stay as the strings the server sends; nothing in this class parses them.
         */
        private String endTime;

        public AccountBean getAccount() {
            return account;
        }

        public String getType() {
            return type;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public static class AccountBean {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
