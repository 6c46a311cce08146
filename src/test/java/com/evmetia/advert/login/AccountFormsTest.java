/*
 * Robolectric tests for the signed-in account forms: feedback, password change, phone change, and
 * what a rejected token does. Each test signs a user in through loggedIn, fills the screen's
 * EditText views and taps title_right, then checks the latest toast or the records held by the
 * shared server object. Local checks answer at once, so their toast is read directly; checks that
 * need a server reply are awaited.
 */
package com.evmetia.advert.login;

import android.content.ComponentName;
import android.widget.EditText;

import com.evmetia.advert.AppTestCase;
import com.evmetia.advert.R;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.util.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountFormsTest extends AppTestCase {

    @Test
    public void feedbackSendsCategoryAndText() {
        loggedIn("13800000001", "secret1");
        FeedbackActivity screen = Robolectric.setupActivity(FeedbackActivity.class);
        // No category is picked yet, so the tap is refused locally and the toast is already the
        // latest one without any wait.
        click(screen.findViewById(R.id.title_right));
        assertEquals("请选择意见分类", ShadowToast.getTextOfLatestToast());

        // Picking tv_5 is what makes the server record the type asserted below.
        click(screen.findViewById(R.id.tv_5));
        ((EditText) screen.findViewById(R.id.et_yj)).setText("希望多上新商品+1");
        pauseBetweenTaps();
        click(screen.findViewById(R.id.title_right));
        // The screen finishing marks the submit as done; only then is the first recorded feedback
        // read.
        waitUntil(screen::isFinishing);

        Map<String, Object> sent = server.account.feedback.get(0);
        assertEquals("建议", sent.get("type"));
        assertEquals("希望多上新商品+1", sent.get("content"));
    }

    @Test
    public void updatePasswordIsCheckedByTheServer() {
        Accounts.UserRecord user = loggedIn("13800000002", "oldpass");
        UpdatePwdActivity screen = Robolectric.setupActivity(UpdatePwdActivity.class);
        ((EditText) screen.findViewById(R.id.et_mm_o)).setText("wrongpass");
        ((EditText) screen.findViewById(R.id.et_mm_n)).setText("newpass1");
        ((EditText) screen.findViewById(R.id.et_mm_n_2)).setText("newpass2");
        // The old password is wrong here too, yet the mismatch toast shows, so the two new entries
        // are compared before anything is sent.
        click(screen.findViewById(R.id.title_right));
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        pauseBetweenTaps();
        ((EditText) screen.findViewById(R.id.et_mm_n_2)).setText("newpass1");
        click(screen.findViewById(R.id.title_right));
        // With matching new entries the request goes out, and the refusal of the old password
        // arrives asynchronously.
        waitForToast("原密码错误");

        pauseBetweenTaps();
        ((EditText) screen.findViewById(R.id.et_mm_o)).setText("oldpass");
        click(screen.findViewById(R.id.title_right));
        waitForToast("密码修改成功");
        // The server keeps the MD5 digest of the new password, so the record is compared with the
        // digest, not the plain text.
        assertEquals(MD5.getMessageDigest("newpass1".getBytes()), user.password);
    }

    @Test
    public void modifyPhoneWithCodeSentToCurrentPhone() {
        Accounts.UserRecord user = loggedIn("13800000003", "secret3");
        ModifyPhoneActivity screen = Robolectric.setupActivity(ModifyPhoneActivity.class);
        // The current phone is masked: 13800000003 shows as 138****0003, keeping the first three
        // and last four digits.
        assertEquals("138****0003", ((EditText) screen.findViewById(R.id.et_zh)).getText().toString());

        click(screen.findViewById(R.id.tv_hqyzm));
        // Both conditions together mark a started countdown: a code exists for the current phone
        // and the button is disabled.
        waitUntil(() -> server.lastCode("13800000003") != null && !screen.findViewById(R.id.tv_hqyzm).isEnabled());
        // 60 秒内重新打开：倒计时接着走，按钮仍不可点
        pauseBetweenTaps();
        ModifyPhoneActivity reopened = Robolectric.setupActivity(ModifyPhoneActivity.class);
        assertFalse(reopened.findViewById(R.id.tv_hqyzm).isEnabled());
        ((EditText) screen.findViewById(R.id.et_yzm)).setText(server.lastCode("13800000003"));
        ((EditText) screen.findViewById(R.id.et_zh_n)).setText("13900000003");
        pauseBetweenTaps();
        click(screen.findViewById(R.id.title_right));
        waitForToast("手机号修改成功");
        // The server's record now holds the new number typed on the first screen.
        assertEquals("13900000003", user.phone);
    }

    @Test
    public void invalidTokenClearsUserAndOpensLogin() {
        loggedIn("13800000004", "secret4");
        // The reset after sign-in is what this test relies on to make the stored token unknown to
        // the server.
        server.reset();
        FeedbackActivity screen = Robolectric.setupActivity(FeedbackActivity.class);
        click(screen.findViewById(R.id.tv_1));
        ((EditText) screen.findViewById(R.id.et_yj)).setText("内容");
        click(screen.findViewById(R.id.title_right));
        // peek only looks, so the wait leaves the started intent in place for
        // getNextStartedActivity to take.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(new ComponentName(screen, LoginActivity.class),
                shadowOf(screen).getNextStartedActivity().getComponent());
        // Both the in-memory user and the token under the login preferences are cleared.
        assertFalse(User.getUser().isLogin());
        assertTrue(screen.getSharedPreferences("login", 0).getString("token", "").isEmpty());
    }
}
