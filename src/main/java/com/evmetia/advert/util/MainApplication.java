package com.evmetia.advert.util;

import android.app.Application;
import android.content.pm.PackageManager;

import com.evmetia.advert.login.entity.User;

/**
 * 应用入口：保存全局实例，启动时记下版本号
 */
public class MainApplication extends Application {
    private static MainApplication instance;
    /**
     * 转赠福卡后为 true，首页据此刷新福卡列表
     */
    private boolean refreshCardList;

    public static MainApplication getInstance() {
        return instance;
    }

    public boolean isRefreshCardList() {
        return refreshCardList;
    }

    public void setRefreshCardList(boolean refreshCardList) {
        this.refreshCardList = refreshCardList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        TTAdManagerHolder.init(this);
        try {
            User.getUser().setVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            User.getUser().setVersion("");
        }
    }
}
