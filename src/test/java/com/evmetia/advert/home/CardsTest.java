/*
 * Tests the card grid and the card-giving screen against the stub server. Each test seeds cards in
 * a user record, opens a screen, waits for replies on the main looper, and checks both the views
 * and the server's records. A give goes through choosing a card, fetching a code, typing a
 * receiver ID and sending, with pauses in between because the screens ignore a second tap within a
 * second.
 */
package com.evmetia.advert.home;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evmetia.advert.AppTestCase;
import com.evmetia.advert.R;
import com.evmetia.advert.login.FuCardActivity;
import com.evmetia.advert.util.MD5;
import com.evmetia.advert.util.MainApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.Accounts;
import stubserver.Reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardsTest extends AppTestCase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The server is reset before each test, so this fixed phone can be added once per test.
     */
    private Accounts.UserRecord receiver() {
        return server.accounts.addUser("13800000039", MD5.getMessageDigest("other".getBytes()));
    }

    /** Types the code sent to the phone and the receiver's ID on a screen whose card is chosen. */
    private static void fillCodeAndReceiver(CardGiveActivity screen, String phone, String userId) {
        // The disabled code button shows that the countdown has started; the code the server
        // recorded for the phone is then typed in.
        click(screen.findViewById(R.id.tv_hqyzm));
        waitUntil(() -> server.lastCode(phone) != null && !screen.findViewById(R.id.tv_hqyzm).isEnabled());
        ((EditText) screen.findViewById(R.id.et_yzm)).setText(server.lastCode(phone));
        ((EditText) screen.findViewById(R.id.et_userid)).setText(userId);
    }

    private static void send(CardGiveActivity screen, String toast) {
        // Pauses first, since the previous tap may still fall inside the screen's tap guard.
        pauseBetweenTaps();
        click(screen.findViewById(R.id.title_right));
        waitForToast(toast);
    }

    @Test
    public void cardGridShowsNamesCountsAndImages() {
        // The user holds three cards of kind "2"; the grid still lists six kinds, and kinds the
        // user does not hold show 0.
        loggedIn("13800000031", "secret31").cards.put("2", 3);
        FuCardActivity screen = Robolectric.setupActivity(FuCardActivity.class);
        GridView grid = screen.findViewById(R.id.gv_tp);
        waitUntil(() -> grid.getChildCount() == 6);
        assertEquals("禄卡", text(grid.getChildAt(1), R.id.tv_fk_name));
        assertEquals("3", text(grid.getChildAt(1), R.id.tv_fk_num));
        assertEquals("0", text(grid.getChildAt(5), R.id.tv_fk_num));
        ImageView image = grid.getChildAt(1).findViewById(R.id.image_fk);
        // Glide loads the image asynchronously, so the drawable becomes a GlideBitmapDrawable only
        // after a later looper turn.
        waitUntil(() -> image.getDrawable() instanceof GlideBitmapDrawable);
    }

    @Test
    public void giveChecksEachFieldThenMovesTheCard() {
        Accounts.UserRecord giver = loggedIn("13800000032", "secret32");
        giver.cards.put("3", 2);
        Accounts.UserRecord to = receiver();
        CardGiveActivity screen = Robolectric.setupActivity(CardGiveActivity.class);
        waitUntil(() -> "2".equals(text(screen.getWindow().getDecorView(), R.id.tv_fk_num3)));

        // With no card chosen, the toast is already shown once click has idled the looper.
        click(screen.findViewById(R.id.title_right));
        assertEquals("请选择要转赠的福卡", ShadowToast.getTextOfLatestToast());
        click(screen.findViewById(R.id.rl_3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_check3).getVisibility());
        // Each send checks one field in turn: card, then code, then receiver ID.
        send(screen, "验证码不能为空");
        pauseBetweenTaps();
        fillCodeAndReceiver(screen, giver.phone, "");
        send(screen, "接收人ID不能为空");

        ((EditText) screen.findViewById(R.id.et_userid)).setText(to.userID);
        pauseBetweenTaps();
        click(screen.findViewById(R.id.title_right));
        // The shown count dropping from 2 to 1 marks the finished give; the records then show one
        // card on each side.
        waitUntil(() -> "1".equals(text(screen.getWindow().getDecorView(), R.id.tv_fk_num3)));
        assertEquals(1, (int) giver.cards.get("3"));
        assertEquals(1, (int) to.cards.get("3"));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_check3).getVisibility());
        assertTrue(MainApplication.getInstance().isRefreshCardList());

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("转赠成功！", text(popup.getContentView(), R.id.tv_alert));
        // Closing the success popup finishes the screen.
        click(popup.getContentView().findViewById(R.id.cancel));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aShorterListAfterAGiveLeavesNoCardChosenAndNoRowToTap() {
        // After a give, the refreshed list may lack the chosen card; the screen is expected to
        // drop the choice rather than keep a row that no longer exists.
        Accounts.UserRecord giver = loggedIn("13800000033", "secret33");
        giver.cards.put("3", 2);
        Accounts.UserRecord to = receiver();
        CardGiveActivity screen = Robolectric.setupActivity(CardGiveActivity.class);
        waitUntil(() -> "2".equals(text(screen.getWindow().getDecorView(), R.id.tv_fk_num3)));
        click(screen.findViewById(R.id.rl_3));
        fillCodeAndReceiver(screen, giver.phone, to.userID);
        // 转赠后刷新到的列表没有福卡
        server.route("card/list", c -> Reply.ok("获取成功", new ArrayList<>()));
        pauseBetweenTaps();
        click(screen.findViewById(R.id.title_right));
        waitUntil(() -> screen.findViewById(R.id.ll_check3).getVisibility() == View.GONE);
        // Tapping the emptied row selects nothing.
        click(screen.findViewById(R.id.rl_3));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_check3).getVisibility());
        send(screen, "请选择要转赠的福卡");
    }
}
