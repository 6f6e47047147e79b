package cn.dalvovia.smartgj.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * Bottom tabs without a TabHost view: one fragment per tag, made on its first selection and kept
 * afterwards. Switching hides the current fragment and shows the selected one in the container.
 */
public class FragmentTabManager {

    private final FragmentActivity mActivity;
    private final FragmentManager mManager;
    private final int mContainerId;
    private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
    private TabInfo mLastTab;
    private TabHost.OnTabChangeListener mOnTabChangeListener;

    private static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        private Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public FragmentTabManager(FragmentActivity activity, FragmentManager manager, int containerId) {
        mActivity = activity;
        mManager = manager;
        mContainerId = containerId;
    }

    public void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
        mOnTabChangeListener = listener;
    }

    public void addTab(String tag, Class<?> clss, Bundle args) {
        TabInfo info = new TabInfo(tag, clss, args);
        // After the activity is recreated the fragment manager has already restored the tab's
        // fragment; it is reused and hidden until its tab is selected.
        info.fragment = mManager.findFragmentByTag(tag);
        if (info.fragment != null && !info.fragment.isHidden()) {
            mManager.beginTransaction().hide(info.fragment).commit();
        }
        mTabs.put(tag, info);
    }

    /**
     * Shows the tag's fragment, then tells the listener, also when the tab was already selected.
     */
    public void changeTab(String tag) {
        TabInfo newTab = mTabs.get(tag);
        if (mLastTab != newTab) {
            FragmentTransaction ft = mManager.beginTransaction();
            if (mLastTab != null && mLastTab.fragment != null) {
                ft.hide(mLastTab.fragment);
            }
            if (newTab.fragment == null) {
                newTab.fragment = Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args);
                ft.add(mContainerId, newTab.fragment, newTab.tag);
            } else {
                ft.show(newTab.fragment);
            }
            mLastTab = newTab;
            ft.commit();
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tag);
        }
    }
}
