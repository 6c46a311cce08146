package com.evmetia.advert.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evmetia.advert.AppTestCase;
import com.evmetia.advert.R;
import com.evmetia.advert.event.IdEvent;
import com.evmetia.advert.view.LotteryView;
import com.evmetia.advert.view.WebViewUrlActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomePartsTest extends AppTestCase {

    /** What LotteryView posts. */
    public static class Draws {
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void onEvent(IdEvent event) {
            posted.add(event.object);
        }
    }

    @Test
    public void lotteryCentreStartsAndSpinLandsOnTheSlotItWasTold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LotteryView wheel = new LotteryView(activity, null);
        activity.setContentView(wheel);
        // 九宫格顺序：奖品 a~d，中间“我要抽奖”，奖品 e~h
        wheel.setResId(new ArrayList<>(Arrays.asList("a", "b", "c", "d", "我要抽奖", "e", "f", "g", "h")), new ArrayList<>());
        Draws draws = new Draws();
        EventBus.getDefault().register(draws);
        try {
            shadowOf(Looper.getMainLooper()).idle();
            tap(wheel, wheel.getWidth() / 6f, wheel.getHeight() / 2f);
            tap(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
            assertEquals(Arrays.asList((Object) "start"), draws.posted);

            // 外圈从左上角顺时针：第 3 格是右中（e），第 7 格是左中（d）；转动中再 start 或点中间都不起作用
            wheel.start(3);
            wheel.start(0);
            tap(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            wheel.start(7);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(Arrays.asList((Object) "start", "e", "d"), draws.posted);
        } finally {
            EventBus.getDefault().unregister(draws);
        }
    }

    @Test
    public void browseTaskReportsOnceWhenItsPageHasLoaded() {
        Accounts.UserRecord user = loggedIn("13800000011", "secret11");
        String url = server.baseUrl() + "page/task/browse3";
        Intent intent = new Intent().putExtra("weburl", url).putExtra("title", "浏览任务")
                .putExtra("id", "3").putExtra("second", "0");
        WebViewUrlActivity screen = Robolectric.buildActivity(WebViewUrlActivity.class, intent).setup().get();
        WebView page = screen.findViewById(R.id.webview);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals("浏览任务", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        waitForToast("任务完成，获得10福币");
        assertEquals(10, user.integral);

        // 同一次完成再开一次页面（列表未刷新，second 仍为 0），服务端不再加分
        WebViewUrlActivity again = Robolectric.buildActivity(WebViewUrlActivity.class, intent).setup().get();
        WebView page2 = again.findViewById(R.id.webview);
        shadowOf(page2).getWebViewClient().onPageFinished(page2, url);
        waitForToast("本次任务已上报");
        assertEquals(10, user.integral);
    }
}
