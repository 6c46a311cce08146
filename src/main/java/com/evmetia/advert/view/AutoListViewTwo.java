/*
 * AutoListView that reports a scroll offset to a listener on each onScroll callback. It passes the
 * new offset as y and the previous one as oldy, and passes 0 for x.
 */
package com.evmetia.advert.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

/**
 * AutoListView 加滚动监听：列表滚动时回调已滚过的距离
 */
public class AutoListViewTwo extends AutoListView {
    public interface OnScrollChangedListener {
        void onScrollChanged(AutoListViewTwo scrollView, int x, int y, int oldx, int oldy);
    }

    private OnScrollChangedListener onScrollChangedListener;
    // 见过的每行高度，用来算滚过的距离
    private final SparseIntArray heights = new SparseIntArray();
    private int lastScrollY;

    public AutoListViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    /**
     * 列表顶部已滚出屏幕的距离（px）
     */
    public int getMyScrollY() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        int position = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // Stores the height of each row on screen, so rows that later scroll off can still be
            // counted.
            heights.put(position + i, getChildAt(i).getHeight());
        }
        int y = -first.getTop();
        // The offset is the total height of the rows above, plus how far the first visible row
        // sticks out above the top. Rows of 100 and 120 above and a top of -30 give 250. A row
        // that was never measured adds 0.
        for (int i = 0; i < position; i++) {
            y += heights.get(i);
        }
        return y;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (onScrollChangedListener != null) {
            int y = getMyScrollY();
            onScrollChangedListener.onScrollChanged(this, 0, y, 0, lastScrollY);
            lastScrollY = y;
        }
    }
}
