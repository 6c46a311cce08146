/*
 * Pager adapter serving fragments from a list owned by the caller. position indexes that list
 * directly and the page count is its size. The list is stored by reference, so later changes to it
 * show up here.
 */
package com.evmetia.advert.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页四个标签页
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public HomeFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
