/*
 * Tests the launch path and the home shell. Without a saved token the splash leads to the
 * login-or-register screen; with one it leads to home, which then covers itself with a second
 * splash. Further tests check home's task description popup, tab switching, the two-press back
 * exit, the prize draw data kept in MainApplication, and the unread-message dot.
 */
package com.evmetia.advert.home;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmetia.advert.AppTestCase;
import com.evmetia.advert.R;
import com.evmetia.advert.login.LoginActivity;
import com.evmetia.advert.login.LoginOrRegistActivity;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.MainApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Accounts;
import stubserver.Reply;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartHomeTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Also asserts that the manifest's launcher is the splash.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock, so posts delayed up to that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void launcherShowsSplashThenLoginOrRegistWithoutToken() {
        SplashActivity splash = launch();
        // The splash finishes between 1900 and 2100 ms after setup, about two seconds.
        idleFor(1900);
        assertFalse(splash.isFinishing());
        idleFor(200);
        assertTrue(splash.isFinishing());
        assertEquals(LoginOrRegistActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherWithTokenOpensHomeWhichShowsSplashOverItself() {
        loggedIn("13800000701", "secret701");
        // Clears the in-memory user, so home can become logged in only from the token that
        // loggedIn saved to preferences.
        User.getUser().deleteUser();
        SplashActivity splash = launch();
        // With a saved token, the splash finishes right away instead of waiting.
        assertTrue(splash.isFinishing());
        Intent toHome = shadowOf(splash).getNextStartedActivity();
        assertEquals("true", toHome.getStringExtra("toSplash"));
        HomeActivity home = (homeScreen = Robolectric.buildActivity(HomeActivity.class, toHome).setup()).get();
        assertTrue(User.getUser().isLogin());
        // Home started a splash of its own; it closes after about two seconds and opens nothing.
        SplashActivity over = Robolectric.buildActivity(SplashActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idleFor(2100);
        assertTrue(over.isFinishing());
        assertNull(shadowOf(over).getNextStartedActivity());
    }

    @Test
    public void withoutTokenHomeOpensLogin() {
        // With no user and no saved token, home sends the user to login.
        HomeActivity home = (homeScreen = Robolectric.buildActivity(HomeActivity.class).setup()).get();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShellTaskDescTabsAndBack() {
        loggedIn("13800000702", "secret702");
        HomeActivity home = openHome();
        // 遮罩关闭后弹出任务说明，“不再提示”记下选择，下次不再弹出
        assertEquals(home.getString(R.string.task_desc), ((TextView) inPopup(R.id.tv_alert)).getText().toString());
        click(inPopup(R.id.cancel));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertFalse(popup.isShowing());
        assertEquals("show", app.getSharedPreferences("taskDesc", Context.MODE_PRIVATE).getString("isShow", ""));

        ViewPager pager = home.findViewById(R.id.id_viewpage);
        int[] tabs = {R.id.id_tab_home_layout, R.id.id_tab_xhfw_layout, R.id.id_tab_yxsh_layout, R.id.id_tab_my_layout};
        // Visits tabs 1, 2, 3 and then 0, so each tab is selected once coming from another, and
        // the pager ends on the first page.
        for (int page : new int[]{1, 2, 3, 0}) {
            click(home.findViewById(tabs[page]));
            assertEquals(page, pager.getCurrentItem());
            // Only the selected tab has the DEDEDE background; every other tab is white.
            for (int i = 0; i < 4; i++) {
                assertEquals(home.getResources().getColor(i == page ? R.color.color_DEDEDE : R.color.color_white),
                        ((ColorDrawable) home.findViewById(tabs[i]).getBackground()).getColor());
            }
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only toasts; the second, sent without waiting, leaves to the
        // launcher through a CATEGORY_HOME intent.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.once_quit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Opening home again must not show the description popup: either no new popup exists or
        // the newest one is hidden.
        openHome();
        idleFor(1000);
        assertTrue(popup == shadowOf(app).getLatestPopupWindow() || !shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /**
     * Eight prizes give nine cells: index 4 is the draw button, with the text 我要抽奖 and no bitmap.
     */
    @Test
    public void drawPrizesLoadAndDeviceCheckSendsEmptyMacWithoutWifiConnection() {
        Accounts.UserRecord user = loggedIn("13800000703", "secret703");
        // 第 2 与第 6 个奖品用同一张图
        String shared = server.image("shared.png", StubServer.png(0xE5483F));
        List<Map<String, Object>> prizes = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            // Images 2 and 6 share one URL, so two prizes reuse the same file.
            prizes.add(Reply.obj("id", "" + i, "img", i == 2 || i == 6 ? shared : server.image(i + ".png", StubServer.png(i))));
        }
        server.route("draw/prize/list", c -> Reply.ok("获取成功", prizes));
        openHome();
        MainApplication m = MainApplication.getInstance();
        // Waits for both the bitmaps and the device check, whose MAC is empty because Robolectric
        // has no Wi-Fi connection.
        waitUntil(() -> m.getBitmapArrayList().size() == 9 && server.home.macs.containsKey(user.userID));
        assertEquals(8, m.getmPrizeArrayList().size());
        assertEquals("我要抽奖", m.getmInfoResArray().get(4));
        for (int i = 0; i < 9; i++) {
            // Only the draw-button cell, index 4, has a null bitmap.
            assertEquals(i == 4, m.getBitmapArrayList().get(i) == null);
        }
        assertEquals("", server.home.macs.get(user.userID));
    }

    @Test
    public void unreadDotFollowsMessageStatusOnTheNextResume() throws Exception {
        loggedIn("13800000706", "secret706");
        // Messages start unread, so the status becomes "1" after setup and the dot shows on the
        // next resume.
        ActivityController<HomeActivity> home = homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        View dot = home.get().findViewById(R.id.view_xxzx);
        waitUntil(() -> "1".equals(User.getUser().getMessageStatus()));
        home.pause().resume();
        assertEquals(View.VISIBLE, dot.getVisibility());
        // 在别处读完全部消息后，首页下次回到前台时取到状态，再下次回到前台时小红点隐藏
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", "1");
        // Reads each message of the first page with synchronous calls on the test thread, outside
        // the app's screens.
        JSONArray list = new JSONObject(RetrofitHelper.getInstance().getMyData().getMessageList(map).execute().body().string())
                .getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            map.put("id", list.getJSONObject(i).getString("id"));
            RetrofitHelper.getInstance().getMyData().getMessageInfo(map).execute();
        }
        home.pause().resume();
        waitUntil(() -> "0".equals(User.getUser().getMessageStatus()));
        home.pause().resume();
        assertEquals(View.GONE, dot.getVisibility());
    }
}
