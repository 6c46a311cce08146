package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the bytedance ad SDK's TTNativeExpressAd (not served by any registry): one
 * template ad. render() makes a plain view reading "广告" on a light background and reports it
 * at once, on the calling thread: rendered, then shown. The ad downloads nothing.
 */
public class TTNativeExpressAd {
    // 不是下载类广告（调用方把 4 当作下载类）
    private static final int INTERACTION_TYPE = 0;

    private final Context context;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, float width, float height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public interface ExpressAdInteractionListener {

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        /**
         * 渲染成功，宽高单位 dp
         */
        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * 下载监听：替身广告不下载，从不回调
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    /**
     * 渲染：每次生成一个新的广告 view，回调渲染成功后回调展示
     */
    public void render() {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));
        listener.onRenderSuccess(view, width, height);
        listener.onAdShow(view, INTERACTION_TYPE);
    }
}
