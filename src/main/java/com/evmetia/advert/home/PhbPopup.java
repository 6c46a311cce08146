/*
 * Ranking popup. It builds a map holding only text=text, requests the rank list from the
 * task-center service, and hands load a RankEntity list shared with a RankAdapter, so rows appear
 * once the reply arrives. The context must be an Activity for the adapter cast.
 */
package com.evmetia.advert.home;

import android.app.Activity;
import android.content.Context;

import com.evmetia.advert.home.adapter.RankAdapter;
import com.evmetia.advert.home.entity.RankEntity;
import com.evmetia.advert.retrofit.RetrofitHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 福卡排行榜：打开即加载 service/rank
 */
public class PhbPopup extends ListPopup {
    public PhbPopup(Context context) {
        super(context, "排行榜");
        HashMap<String, String> map = new HashMap<>();
        map.put("text", "text");
        ArrayList<RankEntity> list = new ArrayList<>();
        load(context, RetrofitHelper.getInstance().getTaskCenterData().getServiceRank(map), list, RankEntity.class,
                new RankAdapter((Activity) context, list));
    }
}
