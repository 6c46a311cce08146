/*
 * Base fragment for pager pages. It keeps one root view across view recreations and calls lazyLoad
 * each time the page turns visible. It also offers toast, navigation and result-check helpers that
 * use the host activity.
 */
package com.evmetia.advert.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evmetia.advert.util.CommonUtil;

/**
 * Fragment 基类：子类先给 mRootView 赋值，再调用 onCreateView 返回它；
 * 页面对用户可见时调用 lazyLoad（视图创建之前不调用）。
 */
public class ZoomwooBaseFragment extends Fragment {
    protected View mRootView;
    /**
     * 页面是否对用户可见
     */
    protected boolean isVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached root that is still attached to an old container is detached first, because the
        // framework throws when it adds a view that already has a parent.
        if (mRootView != null && mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // This fires on every switch to visible, not only the first, so swiping back to the page
        // calls lazyLoad again.
        if (isVisibleToUser && mRootView != null) {
            lazyLoad();
        }
    }

    /**
     * 懒加载，子类覆写
     */
    protected void lazyLoad() {
    }

    public void toActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void checkResult(Result result) {
        // getActivity() is null while the fragment is detached, and that value is passed to
        // CommonUtil as is.
        CommonUtil.checkResult(result, getActivity());
    }
}
