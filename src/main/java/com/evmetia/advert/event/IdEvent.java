/*
 * Message posted between screens. event says which of the five cases happened, and object carries
 * a payload whose type depends on that case. picEntity is a separate typed slot for an image
 * address together with its bitmap.
 */
package com.evmetia.advert.event;

import com.evmetia.advert.home.entity.PicEntity;

/**
 * EventBus 事件：event 区分类型，object 携带数据
 */
public class IdEvent {
    public enum Event {
        // 转盘边框图片已转为 bitmap
        PIC_BITMAP,
        // 首页福卡图片加载完成
        GLIDE_LOAD_COMPLETE,
        // 积分商城分类选中（首页商城）
        INTEGRAL_SHOP_CENTER_TYPE_ID,
        // 积分商城分类选中（商品搜索）
        INTEGRAL_SHOP_CENTER_TYPE_ID2,
        // 抽奖：开始或转盘停止
        LOTTERY_DRAW
    }

    public Event event;
    public Object object;
    private PicEntity picEntity;

    public PicEntity getPicEntity() {
        return picEntity;
    }

    public void setPicEntity(PicEntity picEntity) {
        this.picEntity = picEntity;
    }
}
