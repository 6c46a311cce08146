/*
 * Checks whether a QQ-family app is installed, and whether an Intent has at least one activity
 * that can handle it. Callers can use this before starting such an intent.
 */
package com.evmetia.advert.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * QQ 客服：是否装有 QQ、意图能否打开
 */
public class QQUtil {
    private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.tim", "com.tencent.qqlite"};

    public static boolean isQQClientAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        // The first package that getPackageInfo finds ends the search. The method returns false
        // only when all three lookups throw.
        for (String name : QQ_PACKAGES) {
            try {
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装，看下一个
            }
        }
        return false;
    }

    public static boolean isValidIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
