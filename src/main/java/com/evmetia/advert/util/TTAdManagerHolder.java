/*
 * Holds one ad manager in a static field. get returns null until init has run, and
 * MainApplication.onCreate calls init at startup.
 */
package com.evmetia.advert.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * 广告管理者：应用启动时由 init 创建，各页面通过 get 取用
 */
public class TTAdManagerHolder {
    private static TTAdManager manager;

    public static void init(Context context) {
        manager = new TTAdManager();
    }

    public static TTAdManager get() {
        return manager;
    }
}
