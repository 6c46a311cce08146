/*
 * Goods row parsed from JSON, plus a mutable slot for a native express ad attached on the client.
 * The ad field is transient, so Gson and Java serialization skip it, and a freshly parsed row
 * starts with no ad until setmTTAd is called.
 */
package com.evmetia.advert.integralstore.entity;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

/**
 * 商品列表项（goods/list）
 */
public class GoodsEntity {
    private String id;
    private String img;
    private String name;
    private String integralNum;
    private String num;
    // 挂在该商品行上的信息流广告，不来自接口
    private transient TTNativeExpressAd mTTAd;

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getIntegralNum() {
        return integralNum;
    }

    public String getNum() {
        return num;
    }

    public TTNativeExpressAd getmTTAd() {
        return mTTAd;
    }

    public void setmTTAd(TTNativeExpressAd mTTAd) {
        this.mTTAd = mTTAd;
    }
}
