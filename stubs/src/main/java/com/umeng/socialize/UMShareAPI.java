package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the umeng share SDK's UMShareAPI (not served by any registry): WeChat sign-in.
 * No WeChat is reached: getPlatformInfo answers with an identity made from the device (its
 * ANDROID_ID as openid) and deleteOauth always succeeds. Callbacks run at once on the calling
 * thread.
 */
public class UMShareAPI {
    private static final int ACTION_GET_INFO = 0;
    private static final int ACTION_DELETE = 1;

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    /**
     * 设置授权选项：替身无需授权，选项不起作用
     */
    public void setShareConfig(UMShareConfig config) {
    }

    /**
     * 获取用户信息：openid 为设备的 ANDROID_ID，另有头像地址（空）和昵称
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String openid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String tail = openid == null ? "" : openid.substring(Math.max(0, openid.length() - 4));
        Map<String, String> data = new HashMap<>();
        data.put("openid", openid);
        data.put("iconurl", "");
        data.put("name", "微信用户" + tail);
        listener.onComplete(platform, ACTION_GET_INFO, data);
    }

    /**
     * 取消授权：总是成功
     */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
    }
}
