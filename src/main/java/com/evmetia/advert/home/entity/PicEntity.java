/*
 * Mutable pair of an image address and its decoded Bitmap, so an image fetched once can travel
 * with its source, for example in IdEvent's picEntity slot.
 */
package com.evmetia.advert.home.entity;

import android.graphics.Bitmap;

/**
 * 图片地址与其 bitmap
 */
public class PicEntity {
    private String url;
    private Bitmap bitmap;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
