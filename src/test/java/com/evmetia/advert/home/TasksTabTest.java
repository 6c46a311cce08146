/*
 * Robolectric tests of the home screen's tasks tab, run against the stub server's accounts. Each
 * test logs in a user, opens the tab through tasksTab, taps its controls and waits for the toasts,
 * popups, labels and server-side user fields that the action should change. The tests cover daily
 * sign-in, the seven-day draw, points and red-packet claims, video and browse tasks, and WeChat
 * and real-name binding. The helpers share the home controller, and popupText reads only the
 * latest popup window, so each step closes its popup before the next one opens.
 */
package com.evmetia.advert.home;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmetia.advert.AppTestCase;
import com.evmetia.advert.R;
import com.evmetia.advert.home.fragment.ThirdFragment;
import com.evmetia.advert.login.CertificationActivity;
import com.evmetia.advert.view.WebViewUrlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TasksTabTest extends AppTestCase {
    /**
     * Day markers of the sign-in tracker; day n from 1 to 6 is checked at index n - 1, while day 7
     * shows as the draw icon instead.
     */
    private static final int[] MARKS = {R.id.qd_iv_1, R.id.qd_iv_2, R.id.qd_iv_3, R.id.qd_iv_4, R.id.qd_iv_5, R.id.qd_iv_6};
    /**
     * Controller of the home activity opened by tasksTab; backToHome and the browse and binding
     * tests pause and resume it to move between screens.
     */
    private ActivityController<HomeActivity> home;

    /** Opens home, taps the tasks tab and waits for its sign-in state (the rules popup opens only then). */
    private View tasksTab() {
        // Also stored in homeScreen, so the base class's helpers act on this same activity.
        home = homeScreen = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        // The tab is tapped only once ll_bac has gone from the home layout.
        waitUntil(() -> home.get().findViewById(R.id.ll_bac).getVisibility() == View.GONE);
        click(home.get().findViewById(R.id.id_tab_yxsh_layout));
        View tab = null;
        // Scans every attached fragment; if no ThirdFragment is attached, tab stays null and the
        // next line throws.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ThirdFragment) {
                tab = f.getView();
            }
        }
        final View rules = tab.findViewById(R.id.iv_gth);
        // The condition taps the rules icon on every check, so taps made before the sign-in state
        // has loaded are repeated until the popup text matches.
        waitUntil(() -> {
            click(rules);
            return popupText().startsWith("1. 每天签到一次");
        });
        // Closes the rules popup so later popupText calls see only popups the tests open.
        click(inPopup(R.id.confim));
        return tab;
    }

    /** Leaves home for another screen and comes back to it. */
    private void backToHome() {
        // Runs the activity through onPause and onResume without finishing it, as when another
        // screen covers home and then closes.
        home.pause().resume();
    }

    /**
     * Returns an empty string when there is no popup, when the popup has no tv_alert view, or when
     * it is no longer showing, so asserting "" checks that the popup was closed.
     */
    private static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView alert = popup == null ? null : popup.getContentView().findViewById(R.id.tv_alert);
        return alert != null && popup.isShowing() ? alert.getText().toString() : "";
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Resource id that the draw icon's background drawable was built from, compared against the
     * coloured and grey draw images.
     */
    private static int drawIcon(View tab) {
        return shadowOf(tab.findViewById(R.id.iv_qd_cj).getBackground()).getCreatedFromResId();
    }

    /** Taps sign-in on the tab, checks the popup's day count, closes it and waits for the tracker. */
    private static void signIn(View tab, int day) {
        pauseBetweenTaps();
        click(tab.findViewById(R.id.btn_qd));
        // The expected text embeds the day number, so day 3 waits for the text with 3 in it.
        waitUntil(() -> popupText().equals("已签到" + day + "天，继续加油，签满7天即可抽取现金大奖"));
        click(inPopup(R.id.confim));
        // day must be 1 to 7: for 1 to 6 this waits for marker MARKS[day - 1], for 7 for the
        // coloured draw icon; 0 or 8 would index outside MARKS.
        waitUntil(() -> "今日已签到".equals(text(tab, R.id.tv_sfqd))
                && (day == 7 ? drawIcon(tab) == R.mipmap.img_my_qd_cj : tab.findViewById(MARKS[day - 1]).isShown()));
    }

    @Test
    public void signInShowsThePopupAndTheTrackerOncePerDay() {
        loggedIn("13800000081", "secret81");
        View tab = tasksTab();
        assertEquals("今日未签到", text(tab, R.id.tv_sfqd));
        signIn(tab, 1);
        // signIn has already closed its popup, so no popup may be showing now.
        assertEquals("", popupText());
        assertEquals("累计签到1天", text(tab, R.id.tv_qdts));
        assertEquals("已签到", text(tab, R.id.btn_qd));
        // One sign-in lights only the first marker; the second stays hidden.
        assertFalse(tab.findViewById(R.id.qd_iv_2).isShown());

        pauseBetweenTaps();
        // A second tap on the same day gives only the already-signed-in toast.
        click(tab.findViewById(R.id.btn_qd));
        waitForToast("今日已签到");
    }

    @Test
    public void sevenDayRunEndsInTheDraw() {
        Accounts.UserRecord user = loggedIn("13800000082", "secret82");
        // Set before tasksTab, so the tab's first load already runs at this offset.
        server.task.dayOffset = -6;
        View tab = tasksTab();
        for (int day = 1; day <= 7; day++) {
            // The offset moves from -6 on day 1 to 0 on day 7, one step per sign-in, so the
            // seventh sign-in is made at offset 0.
            server.task.dayOffset = day - 7;
            signIn(tab, day);
        }
        // 签满 7 天后领取抽奖机会
        pauseBetweenTaps();
        click(tab.findViewById(R.id.iv_qd_cj));
        waitForToast("领取成功，获得1次抽奖机会");
        // Claiming the draw adds exactly one draw chance on the server and turns the icon grey.
        assertEquals(1, user.drawNum);
        assertEquals(R.mipmap.img_my_qd_cj_grey, drawIcon(tab));
    }

    @Test
    public void pointsAndRedPacketClaimsShowAsClaimed() {
        Accounts.UserRecord user = loggedIn("13800000083", "secret83");
        View tab = tasksTab();
        // A sign-in comes first, so the claims below run for a user who has signed in today.
        signIn(tab, 1);

        pauseBetweenTaps();
        click(tab.findViewById(R.id.btn_two_jf));
        waitForToast("领取成功，获得10福币");
        // Both the button label and the coin total tv_jfb must change, which shows that the tab
        // reloaded the user after the claim.
        waitUntil(() -> "已领取".equals(text(tab, R.id.btn_two_jf)) && "10".equals(text(tab, R.id.tv_jfb)));

        pauseBetweenTaps();
        click(tab.findViewById(R.id.btn_two_hb));
        waitUntil(() -> popupText().startsWith("恭喜获得现金红包"));
        // The amount is built from the server's profit with toPlainString, so a profit of 0.50
        // would be expected as "0.50".
        assertEquals("恭喜获得现金红包 " + user.profit.toPlainString() + " 元", popupText());
        click(inPopup(R.id.confim));
        assertEquals("", popupText());
        waitUntil(() -> "已领取".equals(text(tab, R.id.btn_two_hb)));
        // Still 10 after the red packet, so only the points claim changed integral.
        assertEquals(10, user.integral);
    }

    @Test
    public void videoAndBrowseTasksReportAndTheCountsMove() {
        Accounts.UserRecord user = loggedIn("13800000084", "secret84");
        View tab = tasksTab();
        ListView videos = tab.findViewById(R.id.list);
        ListView pages = tab.findViewById(R.id.list2);
        // Waits until each list has drawn two rows before any row is read.
        waitUntil(() -> videos.getChildCount() == 2 && pages.getChildCount() == 2);
        assertEquals("(0/5)", text(videos.getChildAt(0), R.id.tv_task_content));

        // Row 0 is a video task counted out of 5.
        click(videos.getChildAt(0));
        waitForToast("任务完成，获得10福币");
        backToHome();
        // The count and coins are checked after backToHome, which covers a refresh on return to
        // home.
        waitUntil(() -> "(1/5)".equals(text(videos.getChildAt(0), R.id.tv_task_content)) && "10".equals(text(tab, R.id.tv_jfb)));

        // 浏览任务 4 每天 2 次：做满后显示“已完成”，不再打开页面
        for (int done = 1; done <= 2; done++) {
            // 两次的提示文字相同：先清掉上一次的，才等得到这一次的
            ShadowToast.reset();
            pauseBetweenTaps();
            click(pages.getChildAt(1));
            // The tap only records the started intent, so the test builds WebViewUrlActivity from
            // that intent by hand.
            Intent intent = shadowOf(home.get()).getNextStartedActivity();
            home.pause();
            WebViewUrlActivity screen = Robolectric.buildActivity(WebViewUrlActivity.class, intent).setup().get();
            WebView page = screen.findViewById(R.id.webview);
            // The shadow WebView loads nothing, so the client's onPageFinished is called directly
            // with the intent's weburl extra to report the browse.
            shadowOf(page).getWebViewClient().onPageFinished(page, intent.getStringExtra("weburl"));
            waitForToast("任务完成，获得15福币");
            screen.finish();
            home.resume();
            String count = "(" + done + "/2)";
            waitUntil(() -> count.equals(text(pages.getChildAt(1), R.id.tv_task_content)));
        }
        // 10 from the video task plus 15 for each of the two browses: 10 + 2 × 15 = 40.
        assertEquals(40, user.integral);
        waitUntil(() -> "40".equals(text(tab, R.id.tv_jfb)));
        assertEquals("已完成", text(pages.getChildAt(1), R.id.btn_task));
        pauseBetweenTaps();
        click(pages.getChildAt(1));
        // Once the task is complete, a further tap starts no activity.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void bindWeChatAndRealNameFromTheTab() {
        Accounts.UserRecord user = loggedIn("13800000085", "secret85");
        // The ANDROID_ID set here is what the server stores as the user's openId, as asserted
        // below.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "wx-85");
        View tab = tasksTab();
        click(tab.findViewById(R.id.btn_three));
        waitForToast("微信绑定成功");
        assertEquals("已绑定", text(tab, R.id.btn_three));
        assertEquals("wx-85", user.openId);

        pauseBetweenTaps();
        click(tab.findViewById(R.id.btn_four));
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // The real-name button opens CertificationActivity, which is then built from the intent
        // with home paused behind it.
        assertEquals(CertificationActivity.class.getName(), intent.getComponent().getClassName());
        home.pause();
        CertificationActivity screen = Robolectric.buildActivity(CertificationActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_xm)).setText("李四");
        ((EditText) screen.findViewById(R.id.et_sfz)).setText("110101199003071234");
        click(screen.findViewById(R.id.title_right));
        waitUntil(() -> "实名认证成功".equals(popupText()));
        // Cancel closes the success popup before home resumes, and home is then expected to show
        // the verified label.
        click(inPopup(R.id.cancel));
        home.resume();
        waitUntil(() -> "已认证".equals(text(tab, R.id.btn_four)));
    }
}
