package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the bytedance ad SDK's TTAdNative (not served by any registry): loads ads. A request
 * for a slot id that is not a number (no such slot) gets an error; every other request succeeds at
 * once, on the calling thread: express ads are plain views made with the loader's context, reward
 * videos play at once when shown. No server, no network.
 */
public class TTAdNative {
    /** 广告位不存在时的错误码 */
    private static final int NO_SLOT = 404;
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
     * 加载 banner 模板广告：按 adSlot 的数量返回广告
     */
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        if (!isSlot(adSlot)) {
            listener.onError(NO_SLOT, "广告位不存在");
            return;
        }
        listener.onNativeExpressAdLoad(makeExpressAds(adSlot));
    }

    /**
     * 加载信息流模板广告：按 adSlot 的数量返回广告
     */
    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        if (!isSlot(adSlot)) {
            listener.onError(NO_SLOT, "广告位不存在");
            return;
        }
        listener.onNativeExpressAdLoad(makeExpressAds(adSlot));
    }

    /**
     * 加载激励视频：先回调加载完成，再回调缓存完成
     */
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        if (!isSlot(adSlot)) {
            listener.onError(NO_SLOT, "广告位不存在");
            return;
        }
        listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot.rewardAmount, adSlot.rewardName));
        listener.onRewardVideoCached();
    }

    /** 广告位 id 是数字才是一个广告位（如 "942341428"） */
    private static boolean isSlot(AdSlot adSlot) {
        return adSlot.codeId != null && adSlot.codeId.matches("[0-9]+");
    }

    private List<TTNativeExpressAd> makeExpressAds(AdSlot adSlot) {
        List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < adSlot.adCount; i++) {
            ads.add(new TTNativeExpressAd(context, adSlot.expressViewAcceptedWidth, adSlot.expressViewAcceptedHeight));
        }
        return ads;
    }
}
