/*
 * Shared helpers: a fade transition between screens, JPEG-to-Base64 encoding of a bitmap, and
 * handling of the server's token-invalid code. That handling clears the stored login and opens the
 * login screen.
 */
package com.evmetia.advert.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.evmetia.advert.base.Result;
import com.evmetia.advert.login.LoginActivity;
import com.evmetia.advert.login.entity.User;

import java.io.ByteArrayOutputStream;

/**
 * 公共方法
 */
public class CommonUtil {
    /**
     * 服务端表示 token 无效（未登录或登录已失效）的返回码
     */
    public static final String TOKEN_INVALID = "1001";

    /**
     * 页面跳转动画
     */
    public static void startActivityAnim(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 检查返回结果：token 无效时清除登录信息并打开登录页
     */
    public static void checkResult(Result result, Context context) {
        // A null result, or a result with any other code, is left alone.
        if (result == null || !TOKEN_INVALID.equals(result.getCode())) {
            return;
        }
        User.getUser().deleteUser();
        // The saved token is overwritten with an empty string, and commit writes it synchronously
        // before the login screen starts.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("token", "").commit();
        Intent intent = new Intent(context, LoginActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 图片转 Base64（JPEG）
     */
    public static String Bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The bitmap is encoded as a JPEG at quality 80. Base64.DEFAULT inserts line breaks into
        // the encoded text.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }
}
