/*
 * Read-only prize record from JSON: an id and an image address.
 */
package com.evmetia.advert.home.entity;

/**
 * 转盘奖品（draw/prize/list）
 */
public class PrizeEntity {
    private String id;
    private String img;

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }
}
