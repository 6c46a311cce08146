/*
 * Holds one banner slide: an image address, which the banner image loader reads, plus the address
 * of a page to open and a title.
 */
package com.evmetia.advert.util;

/**
 * 轮播图一项：图片地址，点击打开的页面地址与标题
 */
public class BannerEntity {
    private String img;
    private String url;
    private String title;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
