/*
 * Counts down a verification-code timer on whatever thread runs it. Each second it sends the
 * remaining seconds to a Handler as the message's what value, and it sends a final 0 when the
 * count ends.
 */
package com.evmetia.advert.util;

import android.os.Handler;

/**
 * 验证码倒计时：每秒向 handler 发送剩余秒数，最后发送 0
 */
public class CodeCountor implements Runnable {
    private final Handler handler;
    private int seconds;

    public CodeCountor(Handler handler) {
        this(handler, 60);
    }

    public CodeCountor(Handler handler, int seconds) {
        this.handler = handler;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        while (seconds > 0) {
            handler.sendEmptyMessage(seconds);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
            seconds--;
        }
        handler.sendEmptyMessage(0);
    }
}
