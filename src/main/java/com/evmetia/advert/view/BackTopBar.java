/*
 * Title bar layout whose methods switch child views, found by id, between GONE and VISIBLE. An id
 * that is not in the inflated layout is ignored.
 */
package com.evmetia.advert.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evmetia.advert.R;

/**
 * 标题栏：返回按钮、标题、右侧按钮，右侧无按钮时以占位视图撑开
 */
public class BackTopBar extends RelativeLayout {
    public BackTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideNullView(boolean hide) {
        setGone(R.id.null_view, hide);
    }

    public void hideBottomView(boolean hide) {
        setGone(R.id.bottom_view, hide);
    }

    public void hideArrow(boolean hide) {
        setGone(R.id.back, hide);
    }

    private void setGone(int id, boolean gone) {
        View view = findViewById(id);
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden view also gives up the space it took.
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }
}
