/*
 * Notice or message record from JSON. Only readStatus has a setter, so the client can change an
 * item's read flag locally while the other fields stay as parsed.
 */
package com.evmetia.advert.login.entity;

/**
 * 消息或公告：标题、内容、时间与已读状态（"1" 未读）
 */
public class Message {
    private String id;
    private String title;
    private String content;
    private String createTime;
    private String readStatus;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }
}
