/*
 * Read-only carousel entry from JSON holding phone, way of earning and amount, all as strings.
 */
package com.evmetia.advert.home.entity;

/**
 * 收益跑马灯一条：谁、通过什么方式、获得多少元
 */
public class ProfitCarouselEntity {
    private String phone;
    private String getWay;
    private String amount;

    public String getPhone() {
        return phone;
    }

    public String getGetWay() {
        return getWay;
    }

    public String getAmount() {
        return amount;
    }
}
