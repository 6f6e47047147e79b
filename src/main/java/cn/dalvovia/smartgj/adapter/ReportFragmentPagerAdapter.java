/*
 * Backs a ViewPager with a fixed list of fragments that the caller supplies. The adapter keeps the
 * caller's lists rather than copies, so changing them afterwards changes what the pager shows.
 */
package cn.dalvovia.smartgj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the list, in its order; titles, when given, are the page titles.
 */
public class ReportFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList;
    private List<String> mTitles;

    public ReportFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titles) {
        super(fm);
        mFragmentList = fragmentList;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to getCount() - 1, so the fragment list and the title list are
        // indexed the same way.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles are given, that list must be at least as long as the fragment list or get
        // throws IndexOutOfBoundsException; a null list leaves every page untitled.
        return mTitles == null ? null : mTitles.get(position);
    }
}
