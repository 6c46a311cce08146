/*
 * Card catalogue popup. It builds a map holding only text=text, requests the book list from the
 * task-center service, and hands load a FuCardTjEntity list shared with a FukaTjAdapter. The
 * context must be an Activity for the adapter cast.
 */
package com.evmetia.advert.home;

import android.app.Activity;
import android.content.Context;

import com.evmetia.advert.home.adapter.FukaTjAdapter;
import com.evmetia.advert.home.entity.FuCardTjEntity;
import com.evmetia.advert.retrofit.RetrofitHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 福卡图鉴：打开即加载 service/book
 */
public class TjPopup extends ListPopup {
    public TjPopup(Context context) {
        super(context, "福卡图鉴");
        HashMap<String, String> map = new HashMap<>();
        map.put("text", "text");
        ArrayList<FuCardTjEntity> list = new ArrayList<>();
        load(context, RetrofitHelper.getInstance().getTaskCenterData().getServiceBook(map), list, FuCardTjEntity.class,
                new FukaTjAdapter((Activity) context, list));
    }
}
