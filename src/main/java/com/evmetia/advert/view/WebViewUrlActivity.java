/*
 * After the first page load finishes, sends a single task-complete request with the extras "id"
 * and "second" and a degree of "1". It then reads code and msg from the JSON reply, passes them to
 * checkResult and toasts a non-empty msg. Network failures and parse errors are only logged.
 */
package com.evmetia.advert.view;

import android.util.Log;
import android.widget.Toast;

import com.evmetia.advert.base.Result;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.TextUtil;

import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 浏览任务：打开任务网页，网页加载完成后上报一次 task/complete（extra "id" 任务 id，"second" 已完成次数）
 */
public class WebViewUrlActivity extends JsBridgeWebViewActivity {
    private boolean reported;

    @Override
    protected void onPageLoaded() {
        // The flag is set before the request goes out, so later loads send nothing, even if this
        // request fails.
        if (reported) {
            return;
        }
        reported = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("id", getIntent().getStringExtra("id"));
        map.put("degree", "1");
        map.put("second", getIntent().getStringExtra("second"));
        RetrofitHelper.getInstance().getTaskCenterData().taskComplete(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A reply without a body, as Retrofit gives for a non-2xx status, throws here
                    // and ends in the log below.
                    JSONObject jsonObject = new JSONObject(new String(response.body().bytes()));
                    Result result = new Result();
                    result.setCode(jsonObject.getString("code"));
                    result.setMsg(jsonObject.getString("msg"));
                    checkResult(result);
                    if (TextUtil.isNotEmpty(result.getMsg())) {
                        Toast.makeText(WebViewUrlActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.d("advert_log", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("advert_log", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }
}
