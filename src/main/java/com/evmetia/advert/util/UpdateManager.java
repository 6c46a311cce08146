/*
 * Checks the server for a new app version from the settings screen. checkUpdateHasToast sends the
 * request through Retrofit. The callback parses the JSON body and lets CommonUtil handle an
 * invalid token. It then shows the update prompt, toasts that the app is current, or toasts the
 * server's message. Each path clears the activity's isOpenUpdate flag right away, except the
 * prompt path, which clears it when the popup's handler receives a message.
 */
package com.evmetia.advert.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;

import com.evmetia.advert.base.Result;
import com.evmetia.advert.login.SetActivity;
import com.evmetia.advert.retrofit.RetrofitHelper;

import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 版本更新：有新版本时提示并打开下载地址，没有时由设置页提示已是最新版本。
 * 检查结束（提示关闭）后清除设置页的 isOpenUpdate。
 */
public class UpdateManager {
    private final SetActivity activity;

    public UpdateManager(SetActivity activity) {
        this.activity = activity;
    }

    public void checkUpdateHasToast() {
        HashMap<String, String> map = new HashMap<>();
        map.put("text", "text");
        RetrofitHelper.getInstance().getMyData().checkUpdate(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for an HTTP error status. That case, like
                    // malformed JSON, ends up in the catch below.
                    JSONObject json = new JSONObject(new String(response.body().bytes()));
                    Result result = new Result();
                    result.setCode(json.getString("code"));
                    result.setMsg(json.getString("msg"));
                    CommonUtil.checkResult(result, activity);
                    // The data object is read only after the code equals 200, so an error reply
                    // without data does not throw here. The prompt appears only when update is 1.
                    if ("200".equals(result.getCode()) && "1".equals(json.getJSONObject("data").getString("update"))) {
                        JSONObject data = json.getJSONObject("data");
                        showUpdate(data.getString("version"), data.getString("content"), data.getString("url"));
                        return;
                    }
                    // Code 200 without an update means the app is already current. Any other code
                    // shows the server's message, if it sent one.
                    if ("200".equals(result.getCode())) {
                        activity.toast();
                    } else if (TextUtil.isNotEmpty(result.getMsg())) {
                        activity.toast(activity, result.getMsg());
                    }
                } catch (Exception e) {
                    Log.d("appdebug", "Exception = " + e.getMessage());
                }
                activity.isOpenUpdate = false;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("appdebug", "Throwable.getMessage() = " + t.getMessage());
                activity.isOpenUpdate = false;
            }
        });
    }

    /**
     * 新版本提示：立即更新打开下载地址
     */
    private void showUpdate(String version, String content, final String url) {
        final PromptPopup popup = new PromptPopup(activity);
        popup.setAlertText("发现新版本 V" + version + "\n" + content);
        popup.setLeftButton("以后再说");
        popup.setRightButton("立即更新");
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Any message closes the popup and clears isOpenUpdate. Only 10101 also opens the download
        // address with an ACTION_VIEW intent.
        popup.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                popup.dismiss();
                activity.isOpenUpdate = false;
                if (msg.what == 10101) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        };
    }
}
