/*
 * ListView with a text header for pull-to-refresh and a text footer for load-more. onTouchEvent
 * follows a downward drag that starts at the top and calls onRefresh when it is released past
 * 60dp. Scrolling to rest on the last row, or tapping the footer, calls onLoad. The isRefreshing
 * and isLoading flags keep the two from overlapping. They stay set until the caller sends 0 to
 * getHandler, and setLoadFull then decides whether more loads may start.
 */
package com.evmetia.advert.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmetia.advert.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 列表在顶部时下拉并松开触发 onRefresh；滚动到底部或点击底部栏触发 onLoad。
 * 数据返回后调用方向 getHandler() 发送 0 结束刷新或加载，并用 setLoadFull 设置底部栏。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private final TextView header;
    private final TextView footer;
    private final int pullDistance;
    private boolean isRefreshing;
    private boolean isLoading;
    private boolean isLoadFull;
    private boolean isPulling;
    private float startY;

    /**
     * The handler runs on the main looper, so callers may send 0 from any thread. It hides the
     * header but leaves the footer text for setLoadFull to set.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                isRefreshing = false;
                isLoading = false;
                header.setVisibility(View.GONE);
            }
        }
    };

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp in pixels: on a screen with density 3, a drag must exceed 180px before releasing it
        // refreshes.
        pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
        header = newBar(context, "下拉刷新");
        header.setVisibility(View.GONE);
        footer = newBar(context, "上拉加载更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        // Header and footer are added as non-selectable rows, so getCount includes both and the
        // footer sits at the last position.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    private static TextView newBar(Context context, String text) {
        TextView bar = new TextView(context);
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(0, padding, 0, padding);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(context.getResources().getColor(R.color.color_999999));
        bar.setText(text);
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * 收到 0 时结束刷新与加载
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * @param hasMore 还有下一页
     * @param isZero  列表为空
     */
    public void setLoadFull(boolean hasMore, boolean isZero) {
        isLoadFull = !hasMore;
        // The empty-list text takes priority, even when hasMore is true. A false hasMore blocks
        // further loads.
        footer.setText(isZero ? "暂无数据" : hasMore ? "上拉加载更多" : "没有更多了");
    }

    private void load() {
        // The call is ignored while a load or refresh is pending, after the last page, or when no
        // listener is set. This stops repeated scroll-idle events from starting duplicate loads.
        if (isLoading || isRefreshing || isLoadFull || onLoadListener == null) {
            return;
        }
        isLoading = true;
        footer.setText("正在加载...");
        onLoadListener.onLoad();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can only begin while the first row, the header, is in view and no refresh
                // is running.
                isPulling = getFirstVisiblePosition() == 0 && !isRefreshing;
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPulling && ev.getY() - startY > 0) {
                    header.setVisibility(View.VISIBLE);
                    header.setText(ev.getY() - startY > pullDistance ? "释放立即刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // For example, with pullDistance 180, a 200px drag starts a refresh. A 100px drag
                // hides the header again, unless a running refresh is showing it.
                if (isPulling && ev.getY() - startY > pullDistance && onRefreshListener != null) {
                    isRefreshing = true;
                    header.setText("正在刷新...");
                    onRefreshListener.onRefresh();
                } else if (!isRefreshing) {
                    header.setVisibility(View.GONE);
                }
                isPulling = false;
                break;
            default:
                break;
        }
        // Events still go to ListView, so normal scrolling continues during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This fires only when scrolling comes to rest with the footer, at the last position, in
        // view.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            load();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
