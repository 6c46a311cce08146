/*
 * Loads network images into ImageViews with Glide, with Glide's animation turned off by
 * dontAnimate. The second overload also shows a fallback drawable while loading and on error.
 */
package com.evmetia.advert.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 网络图片加载（Glide）
 */
public class ImageLoaderUtil {
    public static void load(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).dontAnimate().into(imageView);
    }

    /**
     * 加载中与加载失败时显示 defaultRes
     */
    public static void load(Context context, String url, int defaultRes, ImageView imageView) {
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).dontAnimate().into(imageView);
    }
}
