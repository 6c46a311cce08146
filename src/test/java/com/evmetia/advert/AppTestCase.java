package com.evmetia.advert;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.evmetia.advert.home.HomeActivity;

import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.CodeCountor;
import com.evmetia.advert.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import stubserver.Accounts;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the server stand-in, which starts once on a free port
 * and is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static StubServer server;
    /** The home screen that a test opened (openHome or its own); closed after the test, so its fragments leave the EventBus. */
    protected static ActivityController<HomeActivity> homeScreen;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("api.baseUrl", server.baseUrl());
        }
        server.reset();
        User.getUser().deleteUser();
        TTAdNative.fill = true;
    }

    @After
    public void collectRepliesAndCloseHome() throws Exception {
        // Replies to this test's calls arrive here, not in the next test: there the reset server
        // answers "token not valid" and checkResult would clear the next test's user.
        Field retrofit = RetrofitHelper.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) ((Retrofit) retrofit.get(RetrofitHelper.getInstance())).callFactory()).dispatcher();
        do {
            waitUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0);
        if (homeScreen != null) {
            homeScreen.pause().stop().destroy();
            homeScreen = null;
        }
        // A countdown still ticking would post into the next test's start-up, before its
        // application exists: each one is stopped here and its last message handled.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (CodeCountor.class.getName().equals(frame.getClassName())) {
                    thread.interrupt();
                    thread.join();
                    break;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user that the server knows, logged in as the app keeps it after a login. */
    protected Accounts.UserRecord loggedIn(String phone, String password) {
        Accounts.UserRecord user = server.accounts.addUser(phone, MD5.getMessageDigest(password.getBytes()));
        String token = server.accounts.login(user);
        User.getUser().setToken(token);
        User.getUser().setLogin(true);
        User.getUser().setPhone(phone);
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE)
                .edit().putString("token", token).commit();
        return user;
    }

    /** Runs the main looper until the condition holds, as replies arrive from OkHttp's thread. */
    protected static void waitUntil(Callable<Boolean> condition) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // The main looper's clock moves on as the test waits, so delayed posts run too.
                looper.idleFor(Duration.ofMillis(50));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                looper.poll(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Calls to this path fail as on a lost network (no reply), until the returned route is set again. */
    protected static StubServer.Route cutOff(String path) {
        StubServer.Route route = server.routeOf(path);
        server.route(path, call -> {
            throw new IllegalStateException("network down");
        });
        return route;
    }

    /** Taps the view while the path is cut off and waits for 操作失败; then gives the path back and lets the tap guard pass. */
    protected static void tapWhileCutOff(String path, View view) {
        StubServer.Route route = cutOff(path);
        click(view);
        waitForToast("操作失败");
        server.route(path, route);
        pauseBetweenTaps();
    }

    /** Runs the main looper for a little over a second: the screens ignore a second tap sooner. */
    protected static void pauseBetweenTaps() {
        final long end = System.currentTimeMillis() + 1100;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(final String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A view in the popup shown last, which must be showing. */
    protected static View inPopup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    /** Opens HomeActivity as the launcher does for a saved login and waits for its loading overlay to close. */
    protected static HomeActivity openHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        homeScreen = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        final HomeActivity home = homeScreen.get();
        waitUntil(() -> home.findViewById(R.id.ll_bac).getVisibility() == View.GONE);
        return home;
    }

    /** Gives Robolectric's device what a phone has, so that the app's device check passes: Bluetooth, a light sensor, a phone's build. */
    protected static void phoneLikeDevice() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        ShadowBuild.setFingerprint("brand/phone/phone:10/QP1A.190711.020/1:user/release-keys");
        ShadowBuild.setBrand("brand");
        ShadowBuild.setDevice("phone");
        ShadowBuild.setProduct("phone");
        ShadowBuild.setModel("Phone 1");
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setHardware("qcom");
    }

    /** A finger put down and lifted at (x, y) in the view. */
    protected static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
