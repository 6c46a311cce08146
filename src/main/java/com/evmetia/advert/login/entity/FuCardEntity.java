/*
 * Card holding parsed from JSON. The held count num stays a string. check is client-side state
 * that is false until setCheck, and it marks the cards chosen for giving away.
 */
package com.evmetia.advert.login.entity;

/**
 * 福卡：种类 id、名称、持有数量与图片地址
 */
public class FuCardEntity {
    private String id;
    private String name;
    private String num;
    private String img;
    /**
     * 转赠时是否被选中
     */
    private boolean check;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getImg() {
        return img;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
