/*
 * Robolectric tests for the sign-in and sign-up screens: the device check, password and code
 * login, the openid login with and without a bound account, invite-code sign-up, password reset,
 * and the agreement pages. Navigation is followed by hand: started waits for the intent a screen
 * launches, and that intent is fed to Robolectric.buildActivity to open the next screen. getCode
 * requests a code and reads it back from the server, and assertHome is the shared success check
 * that home opens, the screen finishes and a token is saved.
 */
package com.evmetia.advert.login;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.evmetia.advert.AppTestCase;
import com.evmetia.advert.R;
import com.evmetia.advert.home.HomeActivity;
import com.evmetia.advert.util.MD5;
import com.evmetia.advert.view.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginScreensTest extends AppTestCase {

    @Test
    public void deviceCheckRefusesAnEmulatorAndLetsAPhoneLogIn() {
        // Before phoneLikeDevice is called the environment fails the device check.
        LoginOrRegistActivity screen = Robolectric.setupActivity(LoginOrRegistActivity.class);
        click(screen.findViewById(R.id.btn_login));
        assertEquals("检查到您的设备环境异常,请联系管理员!", ShadowToast.getTextOfLatestToast());
        // A null next intent proves the refused tap started nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The same screen instance is reused; only the environment changes between the two taps.
        phoneLikeDevice();
        pauseBetweenTaps();
        click(screen.findViewById(R.id.btn_login));
        // On success the entry screen opens LoginActivity and finishes itself.
        assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void passwordLoginChecksThePhoneAndShowsTheServersRefusal() {
        // Accounts are stored with the MD5 digest of the password, so typing "secret11" later must
        // match this digest.
        server.accounts.addUser("13800000011", MD5.getMessageDigest("secret11".getBytes()));
        LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
        click(screen.findViewById(R.id.btn_login));
        // An empty phone is refused locally, so the toast is read without waiting.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_zh, "1380000");
        pauseBetweenTaps();
        click(screen.findViewById(R.id.btn_login));
        // Seven digits fail the phone format check, also locally.
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_zh, "13800000011");
        type(screen, R.id.et_mm, "wrong11");
        pauseBetweenTaps();
        click(screen.findViewById(R.id.btn_login));
        // A well-formed phone with the wrong password reaches the server, and its refusal arrives
        // asynchronously.
        waitForToast("手机号或密码错误");

        type(screen, R.id.et_mm, "secret11");
        pauseBetweenTaps();
        click(screen.findViewById(R.id.btn_login));
        assertHome(screen);
    }

    @Test
    public void codeLoginWithTheCodeSent() {
        // The stored password is never used, since this test signs in by code.
        server.accounts.addUser("13800000012", "x");
        LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
        // After tapping ll_yzmdl the screen takes a code in et_yzm instead of a password.
        click(screen.findViewById(R.id.ll_yzmdl));
        type(screen, R.id.et_zh, "13800000012");
        type(screen, R.id.et_yzm, "1234");
        click(screen.findViewById(R.id.btn_login));
        // A code typed before any was requested is refused locally, so "1234" is never checked by
        // the server.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        pauseBetweenTaps();
        type(screen, R.id.et_yzm, getCode(screen, "13800000012"));
        pauseBetweenTaps();
        click(screen.findViewById(R.id.btn_login));
        assertHome(screen);
    }

    @Test
    public void weChatLoginOfABoundUser() {
        // The openid sent by the app equals ANDROID_ID here, as the new-user test below checks on
        // the intent.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60011");
        // An account already bound to that openid lets the login go straight home.
        server.accounts.addUser("13800000013", "x").openId = "a1b2c3d4e5f60011";
        // The entry screen runs the same device check as the first test, so the environment must
        // pass it.
        phoneLikeDevice();
        LoginOrRegistActivity screen = Robolectric.setupActivity(LoginOrRegistActivity.class);
        click(screen.findViewById(R.id.btn_wx));
        assertHome(screen);
    }

    @Test
    public void weChatLoginOfANewUserCompletesTheInfoAndLogsIn() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60014");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login.findViewById(R.id.ll_wx));
        Intent intent = started(login);
        // An unbound openid is answered with a prompt and an intent to complete the profile,
        // carrying the openid.
        assertEquals("请先完善资料", ShadowToast.getTextOfLatestToast());
        assertEquals("a1b2c3d4e5f60014", intent.getStringExtra("openid"));

        // The intent from the login screen is passed on, so PerfectInfoActivity sees the openid
        // and name extras.
        PerfectInfoActivity screen = Robolectric.buildActivity(PerfectInfoActivity.class, intent).setup().get();
        type(screen, R.id.et_zh, "13800000014");
        type(screen, R.id.et_mm, "secret14");
        type(screen, R.id.et_yzm, getCode(screen, "13800000014"));
        pauseBetweenTaps();
        click(screen.findViewById(R.id.btn_zc));
        assertHome(screen);
        Accounts.UserRecord user = server.accounts.byPhone("13800000014");
        assertEquals("a1b2c3d4e5f60014", user.openId);
        // The new account's nickname is the name extra carried over from the login screen,
        // whatever its value.
        assertEquals(intent.getStringExtra("name"), user.nickName);
    }

    @Test
    public void registerWithAnInviteCode() {
        Accounts.UserRecord inviter = server.accounts.addUser("13800000015", "x");
        phoneLikeDevice();
        LoginOrRegistActivity start = Robolectric.setupActivity(LoginOrRegistActivity.class);
        click(start.findViewById(R.id.btn_regist));
        // The intent that btn_regist started opens the register screen.
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, started(start)).setup().get();
        type(screen, R.id.et_zh, "13800000016");
        type(screen, R.id.et_mm, "secret16");
        type(screen, R.id.et_yzm, getCode(screen, "13800000016"));
        // An invite code the server does not know is refused asynchronously; the rest of the form
        // is kept, so only et_yqm is retyped.
        type(screen, R.id.et_yqm, "NOSUCH");
        pauseBetweenTaps();
        click(screen.findViewById(R.id.btn_zc));
        waitForToast("邀请码不存在");

        type(screen, R.id.et_yqm, inviter.invateCode);
        pauseBetweenTaps();
        click(screen.findViewById(R.id.btn_zc));
        assertHome(screen);
        // The new account's inviter field holds the inviter's userID, not the invite code.
        assertEquals(inviter.userID, server.accounts.byPhone("13800000016").inviter);
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        server.accounts.addUser("13800000017", MD5.getMessageDigest("old17pw".getBytes()));
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login.findViewById(R.id.tv_wjmm));
        // Tapping tv_wjmm opens the reset screen through the intent it started.
        ResetPwdActivity screen = Robolectric.buildActivity(ResetPwdActivity.class, started(login)).setup().get();
        type(screen, R.id.et_zh, "13800000017");
        type(screen, R.id.et_mm, "new17pw");
        type(screen, R.id.et_yzm, getCode(screen, "13800000017"));
        pauseBetweenTaps();
        click(screen.findViewById(R.id.btn_cz));
        Intent next = started(screen);
        // A successful reset starts another screen and shows its toast.
        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());

        // Signing in again on the screen the reset opened proves the new password replaced the old
        // digest.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(again, R.id.et_zh, "13800000017");
        type(again, R.id.et_mm, "new17pw");
        click(again.findViewById(R.id.btn_login));
        assertHome(again);
    }

    @Test
    public void agreementAndPrivacyPagesOpenInTheWebView() {
        LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
        click(screen.findViewById(R.id.tv_fwxy));
        Intent page = started(screen);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户协议", page.getStringExtra("title"));
        // The content extra carries the page text itself, not an address.
        assertTrue(page.getStringExtra("content").contains("注册即表示您同意"));
        // Building the page from the intent checks that it starts with these extras; the activity
        // is not used further.
        Robolectric.buildActivity(WebViewActivity.class, page).setup();

        pauseBetweenTaps();
        // The same login screen opens the second page once its pending intent has been taken.
        click(screen.findViewById(R.id.tv_ysxy));
        page = started(screen);
        assertEquals("隐私协议", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("content").contains("<h3>隐私协议</h3>"));
    }

    // 点获取验证码，等短信到达后返回验证码
    private static String getCode(Activity screen, String phone) {
        click(screen.findViewById(R.id.tv_hqyzm));
        // Both conditions are needed: the code must exist on the server and the button must be
        // disabled, which marks the request as answered.
        waitUntil(() -> server.lastCode(phone) != null && !screen.findViewById(R.id.tv_hqyzm).isEnabled());
        return server.lastCode(phone);
    }

    private static Intent started(Activity screen) {
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // peek waits without consuming; get then consumes, so each call returns one started
        // activity and the next call waits for another.
        return shadowOf(screen).getNextStartedActivity();
    }

    // 进入首页，登录令牌已保存
    private static void assertHome(Activity screen) {
        assertEquals(HomeActivity.class.getName(), started(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // A non-empty token under the login preferences shows the session was stored, not just the
        // screen changed.
        String token = screen.getSharedPreferences("login", 0).getString("token", "");
        assertTrue(token.length() > 0);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Settings.Secure values are written through the application's resolver, which the app reads
     * ANDROID_ID from.
     */
    private static ContentResolver getContentResolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
