/*
 * Refuses every touch, neither intercepting nor handling it, so swipes never turn pages and
 * touches go on to the child views; pages change only through setCurrentItem.
 */
package com.evmetia.advert.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动翻页的 ViewPager，只能由底部标签切换
 */
public class noScrollViewPager extends ViewPager {
    public noScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
