package cn.dalvovia.smartgj.bean;

import java.util.ArrayList;

/**
 * One group of box/option/linkman: the accounts that can be a box's contact.
 */
public class AccountBean {
    private ArrayList<AccountsBean> accounts;

    public ArrayList<AccountsBean> getAccounts() {
        return accounts;
    }

    public static class AccountsBean {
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
