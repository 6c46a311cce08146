/*
 * Splash screen with two paths, chosen from the launching intent and a saved token. A launcher
 * start with a token hands off to HomeActivity at once and flags toSplash there. Every other start
 * waits SHOW_TIME and then closes, opening the login page first only for a launcher start.
 */
package com.evmetia.advert.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.login.LoginOrRegistActivity;
import com.evmetia.advert.util.TextUtil;

/**
 * 启动页。作为启动入口时：本地存有 token 则进入首页，由首页在加载期间显示启动页；
 * 否则显示片刻后进入登录注册页。由首页打开时只显示片刻后关闭。
 */
public class SplashActivity extends BaseActivity {
    // 显示时长（毫秒）
    private static final long SHOW_TIME = 2000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Only an ACTION_MAIN launch counts as the entry point. Any other action gives a plain
        // timed close, with no token check and no jump to the login page.
        final boolean isLauncher = Intent.ACTION_MAIN.equals(getIntent().getAction());
        if (isLauncher && TextUtil.isNotEmpty(getSharedPreferences("login", MODE_PRIVATE).getString("token", ""))) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("toSplash", "true");
            startActivity(intent);
            finish();
            // Returning here keeps the delayed close from being posted for an activity that is
            // already finishing.
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLauncher) {
                    toActivity(SplashActivity.this, LoginOrRegistActivity.class);
                }
                finish();
            }
        }, SHOW_TIME);
    }
}
