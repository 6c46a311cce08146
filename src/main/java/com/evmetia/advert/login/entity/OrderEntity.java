/*
 * Read-only order record parsed from JSON and used for both the list and the detail replies. Every
 * field is a string, including orderStatus and the integral and num amounts, so status checks
 * compare strings such as "1".
 */
package com.evmetia.advert.login.entity;

/**
 * 兑换订单（goods/order/list、goods/order/info）
 */
public class OrderEntity {
    private String id;
    private String orderNo;
    // 1 待发货，2 待签收，3 已完成
    private String orderStatus;
    private String goodsImg;
    private String goodsName;
    private String integral;
    private String num;
    private String exchangeTime;

    public String getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getIntegral() {
        return integral;
    }

    public String getNum() {
        return num;
    }

    public String getExchangeTime() {
        return exchangeTime;
    }
}
