/*
 * Read-only goods detail from JSON. integralNum and num stay strings. The two image lists are
 * returned as stored, so they are null when the reply omits them, and callers get the same list
 * objects.
 */
package com.evmetia.advert.integralstore.entity;

import java.util.ArrayList;

/**
 * 商品详情（goods/info）：名称、所需福币、库存、详情图与轮播图
 */
public class GoodsDetailEntity {
    private String name;
    private String integralNum;
    private String num;
    private ArrayList<String> contentList;
    private ArrayList<String> swiperList;

    public String getName() {
        return name;
    }

    public String getIntegralNum() {
        return integralNum;
    }

    public String getNum() {
        return num;
    }

    public ArrayList<String> getContentList() {
        return contentList;
    }

    public ArrayList<String> getSwiperList() {
        return swiperList;
    }
}
