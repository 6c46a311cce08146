/*
 * Read-only rank row that ListPopup.load fills through GsonUtil for the ranking popup. Counts and
 * status are kept as strings.
 */
package com.evmetia.advert.home.entity;

/**
 * 排行榜一项（service/rank）：cardStatus 为 "2" 表示已合成
 */
public class RankEntity {
    private String userName;
    private String cardStatus;
    private String num;
    private String headImg;

    public String getUserName() {
        return userName;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public String getNum() {
        return num;
    }

    public String getHeadImg() {
        return headImg;
    }
}
