package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the bytedance ad SDK's TTAdNative (not served by any registry): loads ads. Every
 * request succeeds: banner ads arrive as the SDK's do, after the call returns, on the main thread;
 * the others at once, on the calling thread. Express ads are plain views made with the loader's
 * context, reward videos play at once when shown. No server, no network. Only a test may turn the
 * fill off, and every request then gets an error, as when there is no ad to show.
 */
public class TTAdNative {
    /** 无广告填充时的错误码 */
    private static final int NO_FILL = 20001;
    /** 是否有广告填充，只由测试关闭 */
    public static boolean fill = true;
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface NativeExpressAdListener {

        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {

        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    /**
     * 加载 banner 模板广告：调用返回后在主线程按 adSlot 的数量返回广告
     */
    public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        if (!fill) {
            listener.onError(NO_FILL, "暂无广告");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeExpressAdLoad(makeExpressAds(adSlot));
            }
        });
    }

    /**
     * 加载信息流模板广告：按 adSlot 的数量返回广告
     */
    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        if (!fill) {
            listener.onError(NO_FILL, "暂无广告");
            return;
        }
        listener.onNativeExpressAdLoad(makeExpressAds(adSlot));
    }

    /**
     * 加载激励视频：先回调加载完成，再回调缓存完成
     */
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        if (!fill) {
            listener.onError(NO_FILL, "暂无广告");
            return;
        }
        listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot.rewardAmount, adSlot.rewardName));
        listener.onRewardVideoCached();
    }


    private List<TTNativeExpressAd> makeExpressAds(AdSlot adSlot) {
        List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < adSlot.adCount; i++) {
            ads.add(new TTNativeExpressAd(context, adSlot.expressViewAcceptedWidth, adSlot.expressViewAcceptedHeight));
        }
        return ads;
    }
}
