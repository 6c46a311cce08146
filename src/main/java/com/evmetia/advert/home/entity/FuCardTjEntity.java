/*
 * Read-only record filled from JSON: card name, remark text and image address. It has no setters,
 * so values come only from parsing.
 */
package com.evmetia.advert.home.entity;

/**
 * 福卡图鉴一项（service/book）
 */
public class FuCardTjEntity {
    private String name;
    private String remark;
    private String img;

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getImg() {
        return img;
    }
}
