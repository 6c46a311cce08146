/*
 * Web page screen that uses the WebSettings hook to turn on JavaScript and DOM storage.
 */
package com.evmetia.advert.view;

import android.webkit.WebSettings;

/**
 * 可运行页面脚本的网页（攻略、邀请好友、关于我们等）
 */
public class JsBridgeWebViewActivity extends WebViewActivity {
    @Override
    protected void settings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
