/*
 * Read-only task row parsed from JSON. Every field, counts and points included, is a string, so
 * taskCompNum "2" and num "5" must be parsed before any arithmetic.
 */
package com.evmetia.advert.home.entity;

/**
 * 积分任务（task/list）：type 1 视频任务、2 浏览任务；taskCompNum/num 为已完成/可完成次数
 */
public class IntegralTask {
    private String id;
    private String type;
    private String num;
    private String taskCompNum;
    private String integral;
    private String url;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getNum() {
        return num;
    }

    public String getTaskCompNum() {
        return taskCompNum;
    }

    public String getIntegral() {
        return integral;
    }

    public String getUrl() {
        return url;
    }
}
