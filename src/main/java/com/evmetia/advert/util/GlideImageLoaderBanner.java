/*
 * Loads banner images for the banner library. Each path passed to displayImage must be a
 * BannerEntity, or the cast throws, and only its image address is loaded.
 */
package com.evmetia.advert.util;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图的图片加载：每项是 BannerEntity，用 Glide 加载其图片
 */
public class GlideImageLoaderBanner extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        ImageLoaderUtil.load(context, ((BannerEntity) path).getImg(), imageView);
    }
}
