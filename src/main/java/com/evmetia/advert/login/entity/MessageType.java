/*
 * Immutable tab descriptor. The constructor sets both fields and only getters follow.
 */
package com.evmetia.advert.login.entity;

/**
 * 消息中心的分类：messageId 为 notice（公告）或 message（消息），messageName 为标签页标题
 */
public class MessageType {
    private String messageId;
    private String messageName;

    public MessageType(String messageId, String messageName) {
        this.messageId = messageId;
        this.messageName = messageName;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageName() {
        return messageName;
    }
}
