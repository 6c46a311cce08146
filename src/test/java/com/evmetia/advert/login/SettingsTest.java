/*
 * Robolectric tests for the settings screen reached from the home page's "my" tab: its links to
 * the agreement, about and password pages, the version check with its storage-permission gate and
 * update popup, and logout with its confirmation. openSettings signs in, goes through home to
 * SetActivity, and each test then taps settings entries and checks the started intent, a popup or
 * the server's records. started checks and consumes the next intent without waiting, so each
 * screen under test must start its activity synchronously.
 */
package com.evmetia.advert.login;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evmetia.advert.AppTestCase;
import com.evmetia.advert.R;
import com.evmetia.advert.home.HomeActivity;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.view.JsBridgeWebViewActivity;
import com.evmetia.advert.view.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {
    /**
     * The two permissions are requested together; the result arrays below follow the same order.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** 从“我的”页的设置入口打开设置页。 */
    private SetActivity openSettings() {
        loggedIn("13800000711", "secret711");
        HomeActivity home = openHome();
        // The confim view in the latest popup is tapped before the tabs.
        click(inPopup(R.id.confim));
        click(home.findViewById(R.id.id_tab_my_layout));
        click(home.findViewById(R.id.ll_sz));
        return Robolectric.buildActivity(SetActivity.class, started(home, SetActivity.class)).setup().get();
    }

    private static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent is consumed here, so each call checks the next activity started.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String loaded(WebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static void back(Activity activity) {
        // A full back press is a down event followed by an up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void settingsOpenAgreementAboutAndChangePassword() {
        SetActivity set = openSettings();
        click(set.findViewById(R.id.cio_xyjsm));
        WebViewActivity agreement = Robolectric.buildActivity(WebViewActivity.class, started(set, WebViewActivity.class)).setup().get();
        // The agreement page loads a fixed address rather than one built from BASE_URL.
        assertEquals("http://www.baidu.com", loaded(agreement));
        pauseBetweenTaps();
        click(set.findViewById(R.id.cio_gywm));
        // Assigning a JsBridgeWebViewActivity to a WebViewActivity variable compiles only because
        // it is a subclass.
        WebViewActivity about = Robolectric.buildActivity(JsBridgeWebViewActivity.class, started(set, JsBridgeWebViewActivity.class)).setup().get();
        assertEquals(RetrofitHelper.BASE_URL + "page/about", loaded(about));
        pauseBetweenTaps();
        click(set.findViewById(R.id.cio_xgmm));
        started(set, UpdatePwdActivity.class);
    }

    @Test
    public void versionCheckSaysLatestOrOffersTheUpdate() {
        SetActivity set = openSettings();
        // 拒绝读写权限时不检查
        click(set.findViewById(R.id.cio_bbgx));
        // The denial is delivered directly with request code 1, both entries denied, and the check
        // does not run.
        set.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitForToast("请在设置中开启文件读写权限！");

        // Granted through the application shadow, the permissions let the next tap go straight to
        // the version check.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        pauseBetweenTaps();
        click(set.findViewById(R.id.cio_bbgx));
        waitForToast("已是最新版本！");
        assertFalse(set.isOpenUpdate);

        // A newer version on the server makes the next check offer the update.
        server.home.latestVersion = "1.0.1";
        pauseBetweenTaps();
        click(set.findViewById(R.id.cio_bbgx));
        // The flag is set at the tap, before the popup is shown.
        assertTrue(set.isOpenUpdate);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertTrue(((TextView) inPopup(R.id.tv_alert)).getText().toString().startsWith("发现新版本 V1.0.1"));
        back(set);
        // Back while the update popup is open does not close the settings screen.
        assertFalse(set.isFinishing());
        click(inPopup(R.id.confim));
        Intent download = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Confirming opens the download page of the server in a browser intent.
        assertEquals(server.baseUrl() + "page/download", download.getDataString());
        assertFalse(set.isOpenUpdate);
        back(set);
        // With the popup gone, back finishes the screen.
        assertTrue(set.isFinishing());
    }

    @Test
    public void logoutAsksThenOpensLoginAndTheServerForgetsTheToken() {
        SetActivity set = openSettings();
        // The token is captured before logout so the server can be checked for it afterwards.
        String token = User.getUser().getToken();
        click(set.findViewById(R.id.cio_tcdl));
        assertEquals("确定退出登录？", ((TextView) inPopup(R.id.tv_alert)).getText().toString());
        click(inPopup(R.id.confim));
        waitUntil(set::isFinishing);
        started(set, LoginActivity.class);
        // After logout the server no longer maps the old token to any account.
        assertNull(server.accounts.byToken(token));
    }
}
