package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the bytedance ad SDK's TTAdManager (not served by any registry): hands out ad
 * loaders. Nothing is set up and no network is used.
 */
public class TTAdManager {

    /**
     * 创建广告加载对象，广告 view 用这个 context 创建
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
