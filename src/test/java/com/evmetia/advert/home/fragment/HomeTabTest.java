/*
 * Robolectric tests of the home tab's card and lottery area against the stub server. Each test
 * logs in a user, edits that user's server record, opens home and waits until the six card counts
 * on screen match the ones the server holds. The tests then drive the draw wheel, card composing,
 * the catalogue and ranking popups, card giving in its own screen, and the strategy, message and
 * ad-banner links. Popups are read through the application's latest popup window and started
 * screens through its next started intent, so each step closes or consumes the previous one before
 * the next.
 */
package com.evmetia.advert.home.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evmetia.advert.AppTestCase;
import com.evmetia.advert.R;
import com.evmetia.advert.event.IdEvent;
import com.evmetia.advert.home.CardGiveActivity;
import com.evmetia.advert.home.ComposePopup;
import com.evmetia.advert.home.DrawResultPopup;
import com.evmetia.advert.login.MessageCenterViewPagerActivity;
import com.evmetia.advert.util.MainApplication;
import com.evmetia.advert.view.JsBridgeWebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.time.Duration;

import stubserver.Accounts;
import stubserver.CardApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabTest extends AppTestCase {

    /** The prize id of the cell where the wheel stopped. */
    public static class Stops {
        /**
         * Null until an event arrives; only the latest LOTTERY_DRAW id is kept.
         */
        String last;

        @Subscribe
        public void onEvent(IdEvent event) {
            if (event.event == IdEvent.Event.LOTTERY_DRAW) {
                // The event's object is cast to String, so the test compares it directly with the
                // server's prize id.
                last = (String) event.object;
            }
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The six card counts that the tab shows. */
    private static String counts(View root) {
        // Joins the counts with single spaces, so counts of 1, 0, 0, 0, 0 and 0 become "1 0 0 0 0
        // 0".
        String s = "";
        for (int id : new int[]{R.id.tv_fk_num1, R.id.tv_fk_num2, R.id.tv_fk_num3, R.id.tv_fk_num4, R.id.tv_fk_num5, R.id.tv_fk_num6}) {
            s += text(root, id) + " ";
        }
        return s.trim();
    }

    /** The six card counts that the server holds. */
    private static String held(Accounts.UserRecord u) {
        String s = "";
        for (String id : CardApi.IDS) {
            // An id the user has no entry for counts as 0; the result matches counts only when
            // CardApi.IDS lists the ids in the order of tv_fk_num1 to tv_fk_num6.
            s += u.cards.getOrDefault(id, 0) + " ";
        }
        return s.trim();
    }

    /** Opens the home tab and waits until it shows the user's cards. */
    private static View home(Accounts.UserRecord u) {
        View root = openHome().getWindow().getDecorView();
        // The tab counts as loaded only when every count matches the server, so a test that edits
        // cards must do so before calling home.
        waitUntil(() -> held(u).equals(counts(root)));
        pauseBetweenTaps();
        return root;
    }

    /** Taps 抽奖 once the prizes have come. */
    private static void openDraw(View root) {
        // Waits until the application holds nine prizes before tapping, and the draw layer must be
        // visible right after the tap.
        waitUntil(() -> MainApplication.getInstance().getmInfoResArray().size() == 9);
        click(root.findViewById(R.id.iv_cj));
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_draw).getVisibility());
    }

    /** Taps the wheel's centre. */
    private static void spin(View root) {
        View wheel = root.findViewById(R.id.lotteryview);
        // The width is used for both coordinates, so this is the centre only while the wheel is
        // square.
        tap(wheel, wheel.getWidth() / 2f, wheel.getWidth() / 2f);
    }

    @Test
    public void homeTabShowsUserCardsAndProfitMarquee() {
        Accounts.UserRecord u = loggedIn("13800000081", "secret81");
        // Server values are set before home, so the first load already shows them.
        u.integral = 35;
        u.profit = new BigDecimal("1.50");
        u.cards.put("1", 2);
        u.cards.put("6", 1);
        View root = home(u);
        waitUntil(() -> "35".equals(text(root, R.id.tv_coin)));
        assertEquals("用户0081", text(root, R.id.tv_name));
        assertEquals("1.50", text(root, R.id.tv_money));
        // Each card image must end up as a Glide bitmap, which shows that the card pictures were
        // loaded.
        for (int id : new int[]{R.id.image_fk1, R.id.image_fk2, R.id.image_fk3, R.id.image_fk4, R.id.image_fk5, R.id.image_fk6}) {
            waitUntil(() -> ((ImageView) root.findViewById(id)).getDrawable() instanceof GlideBitmapDrawable);
        }
        // 每 8 秒换一条（在 Robolectric 里 TextSwitcher 总写第二个子 view）
        TextView marquee = (TextView) ((TextSwitcher) root.findViewById(R.id.ts_pmd)).getChildAt(1);
        waitUntil(() -> root.findViewById(R.id.rl_pmd).getVisibility() == View.VISIBLE);
        // The first entry must be showing once rl_pmd is visible.
        assertEquals("  恭喜 138****2211 通过抽奖获得现金收益 8.80元 ", marquee.getText().toString());
        // Advancing the main looper by eight seconds moves the switcher on to the next entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("  恭喜 139****0520 通过合成福卡获得现金收益 8.88元 ", marquee.getText().toString());
    }

    @Test
    public void drawSpinsToTheServersPrizeThenRefreshesAndWithoutChanceOrPointsShowsTheMessage() {
        Accounts.UserRecord u = loggedIn("13800000082", "secret82");
        // One draw chance lets the first spin go through.
        u.drawNum = 1;
        View root = home(u);
        Stops stops = new Stops();
        // Registered only across the spin and unregistered once the result popup appears, so
        // stops.last holds the cell of this spin.
        EventBus.getDefault().register(stops);
        openDraw(root);
        spin(root);
        waitUntil(() -> latestPopup() instanceof DrawResultPopup);
        EventBus.getDefault().unregister(stops);
        assertEquals(server.home.lastPrizeId, stops.last);
        // After the result, the label must show the server's current draws and points followed by
        // a newline, and the counts must match again.
        waitUntil(() -> text(root, R.id.tv_draw_sign).startsWith("剩余抽奖：" + u.drawNum + "   剩余福币：" + u.integral + "\n")
                && held(u).equals(counts(root)));
        click(inPopup(R.id.rl_all));
        assertFalse(latestPopup().isShowing());

        u.drawNum = 0;
        // No chances and 19 points, one below the 20 named in the toast, so the spin is refused
        // and the points are left unchanged.
        u.integral = 19;
        spin(root);
        waitForToast("抽奖次数已用完，福币不足20");
        assertEquals(19, u.integral);
        click(root.findViewById(R.id.iv_draw_close));
        assertEquals(View.GONE, root.findViewById(R.id.rl_draw).getVisibility());
    }

    @Test
    public void composeGivesThePrizeWithShareDataOnlyWhenEveryKindIsHeld() {
        Accounts.UserRecord u = loggedIn("13800000084", "secret84");
        // Every kind is set to 1 and kind "1" to 2, so composing uses one of each and leaves "1 0
        // 0 0 0 0".
        for (String id : CardApi.IDS) {
            u.cards.put(id, 1);
        }
        u.cards.put("1", 2);
        View root = home(u);
        click(root.findViewById(R.id.iv_hc));
        waitUntil(() -> latestPopup() instanceof ComposePopup && "1 0 0 0 0 0".equals(counts(root))
                && "8.88".equals(text(root, R.id.tv_money)));
        click(inPopup(R.id.tv_share));
        // The share tap starts a chooser; the wrapped send intent sits in EXTRA_INTENT and carries
        // the share text ending in the invite link.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("用户0084集齐了六张福卡\n合成福卡赢得8.88元现金，快来一起集福卡吧\n" + server.baseUrl() + "page/invite/friend",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(latestPopup().isShowing());

        pauseBetweenTaps();
        click(root.findViewById(R.id.iv_hc));
        // A second compose now fails, because five kinds are at zero.
        waitForToast("集齐六张不同的福卡才能合成");
    }

    @Test
    public void catalogueAndRankingAreFilledFromTheServer() {
        Accounts.UserRecord u = loggedIn("13800000085", "secret85");
        u.cards.put("2", 3);
        // A second user with five of card "4" gives the ranking two rows.
        server.accounts.addUser("13800000086", "x").cards.put("4", 5);
        View root = home(u);
        click(root.findViewById(R.id.iv_tj));
        ListView book = (ListView) inPopup(R.id.lv_list);
        waitUntil(() -> book.getAdapter().getCount() == 6);
        // Row 5 is the last of the six catalogue rows.
        assertEquals("吉卡", text(book.getAdapter().getView(5, null, book), R.id.tv_name));
        click(inPopup(R.id.tv_close));
        assertFalse(latestPopup().isShowing());

        pauseBetweenTaps();
        click(root.findViewById(R.id.iv_phb));
        ListView rank = (ListView) inPopup(R.id.lv_list);
        waitUntil(() -> rank.getAdapter().getCount() == 2);
        // Row 0 is the other user, with 5 cards; row 1 is this user, showing 3.
        assertEquals("用户0086", text(rank.getAdapter().getView(0, null, rank), R.id.tv_name));
        assertEquals("3", text(rank.getAdapter().getView(1, null, rank), R.id.tv_num));
    }

    @Test
    public void countsRefreshOnReturnFromGivingACard() {
        Accounts.UserRecord u = loggedIn("13800000087", "secret87");
        u.cards.put("3", 2);
        Accounts.UserRecord to = server.accounts.addUser("13800000088", "x");
        View root = home(u);
        click(root.findViewById(R.id.iv_zc));
        Intent intent = started();
        // Home is paused while the give screen is open and resumed after, as when the user leaves
        // home and returns.
        homeScreen.pause();
        CardGiveActivity give = Robolectric.buildActivity(CardGiveActivity.class, intent).setup().get();
        // The give screen loads its own copy of the counts, here 2 for card 3.
        waitUntil(() -> "2".equals(text(give.getWindow().getDecorView(), R.id.tv_fk_num3)));
        click(give.findViewById(R.id.rl_3));
        click(give.findViewById(R.id.tv_hqyzm));
        // The code sent to the user's phone is read back from the stub server.
        waitUntil(() -> server.lastCode(u.phone) != null);
        ((EditText) give.findViewById(R.id.et_yzm)).setText(server.lastCode(u.phone));
        ((EditText) give.findViewById(R.id.et_userid)).setText(to.userID);
        pauseBetweenTaps();
        click(give.findViewById(R.id.title_right));
        waitUntil(() -> "转赠成功！".equals(text(latestPopup().getContentView(), R.id.tv_alert)));
        click(inPopup(R.id.cancel));

        homeScreen.resume();
        // Two of card 3 less the one given leaves 1 in the third slot.
        waitUntil(() -> "0 0 1 0 0 0".equals(counts(root)));
    }

    @Test
    public void strategyMessagesAndTheAdBannerCycle() {
        View root = home(loggedIn("13800000089", "secret89"));
        click(root.findViewById(R.id.iv_gl));
        Intent intent = started();
        assertEquals(JsBridgeWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "page/strategy", intent.getStringExtra("weburl"));
        assertEquals("攻略", intent.getStringExtra("title"));
        pauseBetweenTaps();
        click(root.findViewById(R.id.iv_xx));
        assertEquals(MessageCenterViewPagerActivity.class.getName(), started().getComponent().getClassName());

        // 每次打开抽奖层都载入广告，关闭时移走
        ViewGroup banner = root.findViewById(R.id.banner_container);
        for (int i = 0; i < 2; i++) {
            pauseBetweenTaps();
            openDraw(root);
            // Checked on two rounds, so the banner is loaded again on every opening and not only
            // the first.
            assertEquals("广告", ((TextView) banner.getChildAt(0)).getText().toString());
            click(root.findViewById(R.id.iv_draw_close));
            assertEquals(0, banner.getChildCount());
        }
        // 180 秒倒数到 0：没有弹窗时载入广告，5 秒后移走；有弹窗时不载入
        HomePagerFragment tab = (HomePagerFragment) homeScreen.get().getSupportFragmentManager().getFragments().get(0);
        // Sends message 0 straight to the handler and runs the main looper, with no wait for the
        // countdown.
        tab.bannerCycleHandler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        // No popup was open, so one banner view is added; waitUntil then waits for it to be
        // removed.
        assertEquals(1, banner.getChildCount());
        waitUntil(() -> banner.getChildCount() == 0);
        pauseBetweenTaps();
        // Opens the catalogue popup, so the next message finds a popup showing and adds no banner.
        click(root.findViewById(R.id.iv_tj));
        tab.bannerCycleHandler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, banner.getChildCount());
    }
}
