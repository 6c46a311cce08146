/*
 * Base class for the home screen's tab pages. newInstance maps a tab index to one of four
 * subclasses and stores the index in the arguments bundle. onCreateView then builds the page
 * through the createRootView hook, reads the index back, sets isPrepared and calls lazyLoad.
 * Finally it returns whatever the superclass's onCreateView yields.
 */
package com.evmetia.advert.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmetia.advert.base.ZoomwooBaseFragment;

/**
 * 主页
 */
public class HomeFragment extends ZoomwooBaseFragment {

    protected static final String FRAGMENT_INDEX = "fragment_index";
    protected boolean isPrepared;

    //通过num编号判断属于哪个页面
    private int mCurIndex = -1;
    protected boolean mHasLoadedOnce;

    public HomeFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only indices 0 to 3 map to a subclass, and 3 is the "我的" page, MyFragment. The same index is
     * written into the arguments so onCreateView can recover it after the fragment is recreated.
     */
    public static HomeFragment newInstance(int index) {
        Bundle b = new Bundle();
        b.putInt(FRAGMENT_INDEX, index);
        HomeFragment fragment = null;
        switch (index) {
            case 0:
                fragment=new HomePagerFragment();
                break;
            case 1:
                fragment = new SecondFragment();
                break;
            case 2:
                fragment = new ThirdFragment();
                break;
            case 3://我的
                fragment = new MyFragment();
                break;
            default:
                break;
        }
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Guarded on mRootView, so the creation hook, the argument read and lazyLoad run only
        // while mRootView is still null, normally just on the first call.
        if (mRootView == null) {
            createRootView(inflater, container, savedInstanceState);
            Bundle bundle = getArguments();
            if (null != bundle) {
                mCurIndex = bundle.getInt(FRAGMENT_INDEX);
            }
            isPrepared = true;
            lazyLoad();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Hook for subclasses, empty here. MyFragment overrides it to inflate its layout into
     * mRootView and wire it up, before onCreateView sets isPrepared.
     */
    protected void createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

}
