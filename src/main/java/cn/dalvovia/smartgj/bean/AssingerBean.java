package cn.dalvovia.smartgj.bean;

import java.util.List;

/**
 * One group of workOrder/option/assignee: the accounts a work order can be assigned to.
 */
public class AssingerBean {
    private List<AccountsBean> accounts;

    public List<AccountsBean> getAccounts() {
        return accounts;
    }

    public static class AccountsBean {
        private int id;
        private String name;
        private String loginId;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLoginId() {
            return loginId;
        }
    }
}
