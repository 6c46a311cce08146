/*
 * Read-only share payload from JSON. ComposePopup joins its three fields, one per line, into the
 * shared text.
 */
package com.evmetia.advert.home.entity;

/**
 * 合成福卡后的分享内容：标题、描述与链接
 */
public class ShareEntity {
    private String title;
    private String content;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
