/*
 * Carries one page of box and lock events from the server. Only the content list is kept, so
 * paging totals are not available from this class. Each row records what happened and when, a
 * note, and small views of the account, door and lock involved.
 */
package cn.dalvovia.smartgj.bean;

import java.util.List;

/**
 * A page of eventLog/find: box and lock events (OPENBOX, WARNING, ...). checked is the row's
 * selection on screen, not sent by the server.
 */
public class BoxEventBean {
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        private int id;
        private String event;
        private String occurTime;
        private String note;
        /**
         * account, door and lock each stay null when the reply leaves them out, so check them
         * before reading their fields.
         */
        private AccountBean account;
        private DoorBean door;
        private LockBean lock;
        /**
         * Starts false for every row read from the reply and changes only through setChecked.
         */
        private boolean checked;

        public int getId() {
            return id;
        }

        public String getEvent() {
            return event;
        }

        public String getOccurTime() {
            return occurTime;
        }

        public String getNote() {
            return note;
        }

        public AccountBean getAccount() {
            return account;
        }

        public DoorBean getDoor() {
            return door;
        }

        public LockBean getLock() {
            return lock;
        }

        public boolean getChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Each nested type keeps only the fields a row shows, not the full account, door or lock.
         */
        public static class AccountBean {
            private String name;
            private String tel;

            public String getName() {
                return name;
            }

            public String getTel() {
                return tel;
            }
        }

        public static class DoorBean {
            private String name;

            public String getName() {
                return name;
            }
        }

        public static class LockBean {
            private String serialNo;

            public String getSerialNo() {
                return serialNo;
            }
        }
    }
}
