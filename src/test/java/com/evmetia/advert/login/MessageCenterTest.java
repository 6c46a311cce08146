/*
 * Robolectric tests for the message center, a paged screen whose fragment 0 lists notices and
 * fragment 1 lists messages. row waits until a tab's list shows a row with the given sender title,
 * bold tells unread rows from read ones by the time colour, and open taps a row and starts the
 * detail screen it asked for. The first test follows the unread flag on the User singleton through
 * pause and resume cycles; the second checks that both tabs reload after recreation and that a
 * failed pull-to-refresh ends its refreshing state.
 */
package com.evmetia.advert.login;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmetia.advert.AppTestCase;
import com.evmetia.advert.R;
import com.evmetia.advert.login.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageCenterTest extends AppTestCase {

    /** The row of the tab's list whose title is given, once the list shows it. */
    private static View row(MessageCenterViewPagerActivity screen, int tab, String title) {
        // A one-element array lets the lambda store its result, since a captured local must be
        // effectively final.
        View[] found = new View[1];
        waitUntil(() -> {
            // The fragment and its list are looked up again on every check, as the list may be
            // filled only after the wait begins.
            Fragment page = screen.getSupportFragmentManager().getFragments().get(tab);
            ListView list = page.getView().findViewById(R.id.list);
            // Only attached children are scanned, so the row must already be laid out in the list.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView sender = list.getChildAt(i).findViewById(R.id.tv_sender);
                // Rows without tv_sender, such as a header, are skipped; if titles repeat, the
                // last match wins.
                if (sender != null && title.equals(sender.getText().toString())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Unread rows are bold with a darker time (Robolectric's Paint keeps no bold flag, so the colour tells). */
    private static boolean bold(View row) {
        // Only an exact match with 0xFF333333, an opaque ARGB colour, counts as unread; any other
        // colour reads as read.
        return ((TextView) row.findViewById(R.id.tv_time)).getCurrentTextColor() == 0xFF333333;
    }

    /** Opens the detail that a tap on the row starts, and waits for its text. */
    private static MessageDetailActivity open(MessageCenterViewPagerActivity screen, View row, String type) {
        click(row);
        // The intent is taken with no wait, so the tap must start the detail at once; a null
        // intent would fail the next line.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type, intent.getStringExtra("messageType"));
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        TextView text = detail.findViewById(R.id.tv_message);
        // The detail text arrives asynchronously, so an empty TextView means still loading.
        waitUntil(() -> text.getText().length() > 0);
        return detail;
    }

    @Test
    public void tabsListNoticesAndMessagesAndReadingClearsUnread() {
        loggedIn("13800000021", "secret21");
        ActivityController<MessageCenterViewPagerActivity> controller =
                Robolectric.buildActivity(MessageCenterViewPagerActivity.class).setup();
        MessageCenterViewPagerActivity screen = controller.get();
        // "1" means at least one item is still unread once the screen has loaded.
        waitUntil(() -> "1".equals(User.getUser().getMessageStatus()));

        View notice = row(screen, 0, "系统维护通知");
        // The notice row is not shown as unread, unlike both message rows.
        assertFalse(bold(notice));
        MessageDetailActivity detail = open(screen, notice, "notice");
        assertTrue(((TextView) detail.findViewById(R.id.tv_message)).getText().toString().contains("系统维护"));

        View welcome = row(screen, 1, "欢迎加入积分商城");
        View cards = row(screen, 1, "福卡玩法");
        assertTrue(bold(welcome) && bold(cards));
        pauseBetweenTaps();
        detail = open(screen, welcome, "message");
        assertTrue(((TextView) detail.findViewById(R.id.tv_message)).getText().toString().contains("欢迎加入"));
        // The same row view turns normal after reading, without the list being reloaded.
        assertFalse(bold(welcome));

        // 还有一条未读消息，红点仍在；两条都读过后为 "0"
        controller.pause().resume();
        waitUntil(() -> "1".equals(User.getUser().getMessageStatus()));
        pauseBetweenTaps();
        // The cards row captured earlier is still the view tapped here.
        open(screen, cards, "message");
        controller.pause().resume();
        waitUntil(() -> "0".equals(User.getUser().getMessageStatus()));
    }

    @Test
    public void tabsLoadAgainAfterRecreateAndEndAFailedRefresh() {
        loggedIn("13800000022", "secret22");
        ActivityController<MessageCenterViewPagerActivity> controller =
                Robolectric.buildActivity(MessageCenterViewPagerActivity.class).setup();
        // 旋转等系统重建后，两页仍各自加载
        controller.recreate();
        MessageCenterViewPagerActivity screen = controller.get();
        // row waits on each tab, proving both fragments loaded again after recreation.
        row(screen, 0, "系统维护通知");
        row(screen, 1, "福卡玩法");

        // 下拉刷新失败：提示失败，刷新状态结束
        ListView list = screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
        // Position 0 is taken to be the pull-to-refresh header, a TextView whose text and
        // visibility are read below.
        View header = list.getAdapter().getView(0, null, list);
        // cutOff makes the notice list request fail, so the refresh about to start cannot succeed.
        cutOff("service/notice/list");
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The drag runs from y 10 to y 1000, 990 pixels within 100 ms of events, enough to pull
        // the list down.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 1000, 0));
        // The header shows the refreshing text as soon as the finger lifts, before any reply.
        assertEquals("正在刷新...", ((TextView) header).getText().toString());
        waitForToast("操作失败");
        // The failure must end the refresh: the header is hidden again, not left showing.
        waitUntil(() -> header.getVisibility() == View.GONE);
    }
}
