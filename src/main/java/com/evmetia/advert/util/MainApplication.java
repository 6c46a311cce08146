/*
 * Application subclass that stores itself in a static field, so other code can reach shared state
 * through getInstance; that field stays null until onCreate runs. The shared state is the
 * card-list refresh flag and the three prize-wheel lists, which the setters replace as whole
 * lists. At startup it also initialises the ad manager holder and records the app's version name
 * on the shared User.
 */
package com.evmetia.advert.util;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.evmetia.advert.home.entity.PrizeEntity;
import com.evmetia.advert.login.entity.User;

import java.util.ArrayList;

/**
 * 应用入口：保存全局实例，启动时记下版本号
 */
public class MainApplication extends Application {
    private static MainApplication instance;
    /**
     * 转赠福卡后为 true，首页据此刷新福卡列表
     */
    private boolean refreshCardList;
    /**
     * 转盘：奖品列表，9 格文字（第 5 格为“我要抽奖”），9 格奖品图片（第 5 格为 null）
     */
    private ArrayList<PrizeEntity> mPrizeArrayList = new ArrayList<>();
    private ArrayList<String> mInfoResArray = new ArrayList<>();
    private ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();

    public static MainApplication getInstance() {
        return instance;
    }

    public boolean isRefreshCardList() {
        return refreshCardList;
    }

    public void setRefreshCardList(boolean refreshCardList) {
        this.refreshCardList = refreshCardList;
    }

    public ArrayList<PrizeEntity> getmPrizeArrayList() {
        return mPrizeArrayList;
    }

    public void setmPrizeArrayList(ArrayList<PrizeEntity> mPrizeArrayList) {
        this.mPrizeArrayList = mPrizeArrayList;
    }

    public ArrayList<String> getmInfoResArray() {
        return mInfoResArray;
    }

    public void setmInfoResArray(ArrayList<String> mInfoResArray) {
        this.mInfoResArray = mInfoResArray;
    }

    public ArrayList<Bitmap> getBitmapArrayList() {
        return bitmapArrayList;
    }

    public void setBitmapArrayList(ArrayList<Bitmap> bitmapArrayList) {
        this.bitmapArrayList = bitmapArrayList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is assigned first, so code reached from the calls below can already use
        // getInstance.
        instance = this;
        TTAdManagerHolder.init(this);
        try {
            User.getUser().setVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, an empty version name is recorded instead.
            User.getUser().setVersion("");
        }
    }
}
