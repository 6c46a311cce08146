/*
 * Shows a web page whose title, HTML or address come from intent extras: a non-empty "content" is
 * loaded as HTML, otherwise "weburl" is opened. Subclasses adjust WebSettings through settings,
 * which runs before any load, and react in onPageLoaded, which the client calls after each
 * finished page.
 */
package com.evmetia.advert.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.util.TextUtil;

/**
 * 网页：extra "content" 为网页内容（HTML），否则打开 "weburl"；"title" 为标题
 */
public class WebViewActivity extends BaseActivity {
    protected WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_webview);
        mBackButton = findViewById(R.id.back);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        webView = findViewById(R.id.webview);
        // 链接在本页打开，加载完成时回调 onPageLoaded
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finished load, not just the first, so a subclass that must act
                // only once keeps its own flag.
                onPageLoaded();
            }
        });
        settings(webView.getSettings());
        String content = getIntent().getStringExtra("content");
        if (TextUtil.isNotEmpty(content)) {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else {
            // Reached when content is null or empty.
            webView.loadUrl(getIntent().getStringExtra("weburl"));
        }
    }

    /**
     * 加载前设置网页，子类覆写
     */
    protected void settings(WebSettings settings) {
    }

    /**
     * 网页加载完成
     */
    protected void onPageLoaded() {
    }
}
