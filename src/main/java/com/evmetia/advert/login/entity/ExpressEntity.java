/*
 * Read-only tracking step from JSON: a time string and its text.
 */
package com.evmetia.advert.login.entity;

/**
 * 物流轨迹中的一条：时间与内容
 */
public class ExpressEntity {
    private String time;
    private String content;

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
