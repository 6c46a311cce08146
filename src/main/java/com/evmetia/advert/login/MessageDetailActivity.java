/*
 * Shows the text of one message or notice. onCreate reads messageType and messageId from the
 * launching intent and calls getData, which picks one of two requests by type. Both requests send
 * the id and parse the same JSON envelope. On code "200" with a "content" key, they put that
 * content into tv_message. Any other type sends no request and leaves the view unchanged.
 */
package com.evmetia.advert.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.TextUtil;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 消息详情界面
 */
@EnableDragToClose
public class MessageDetailActivity extends BaseActivity {

    /**
     * The "" default is overwritten in onCreate by the intent extra, which is null if absent.
     * getData compares with literal.equals(value), so a null type matches neither branch instead
     * of throwing.
     */
    private String messageType = "";

    private String messageId = "";
    
    private TextView tv_message;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_detail);
        mBackButton = (ImageButton) findViewById(R.id.back);

        // Both fields must be set before getData runs, since getData chooses the request and id
        // from them.
        messageType = getIntent().getStringExtra("messageType");
        messageId = getIntent().getStringExtra("messageId");

        tv_message = (TextView) findViewById(R.id.tv_message);

        // Called only here, so the content is loaded once per creation, not on resume.
        getData();

    }

    // 1:message：查询消息的接口  2：notice：查询公告的接口
    public void getData() {
        if("message".equals(messageType)) {

            HashMap<String, String> hashMap = new HashMap<>();
            // The id goes into the map as read from the intent, including null.
            hashMap.put("id",messageId);
            RetrofitHelper.getInstance().getMyData().getMessageInfo(hashMap).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String jsonStr = new String(response.body().bytes());
                        if ( !TextUtil.isEmpty(jsonStr)) {
                            JSONObject jsonObjectAll = new JSONObject(jsonStr);
                            if (jsonObjectAll != null) {
                                String code = jsonObjectAll.getString("code");
                                String msg = jsonObjectAll.getString("msg");
                                Result result = new Result<>();
                                result.setCode(code);
                                result.setMsg(msg);
                                // checkResult runs for every parsed code before the "200" test.
                                checkResult(result);
                                if("200".equals(jsonObjectAll.getString("code"))) {
                                    // 获取到code码判断
                                    JSONObject jsonObjectData = jsonObjectAll.getJSONObject("data");
                                    // 获取到json数据中data数据内的每个内容
                                    if (jsonObjectData != null && jsonObjectData.has("content")) {
                                        String content = jsonObjectData.getString("content");
                                        tv_message.setText(content);
                                    }
                                } else {
                                    // Non-200 responses show the server's msg only when it is
                                    // non-empty.
                                    if(TextUtil.isNotEmpty(result.getMsg())){
                                        toast(MessageDetailActivity.this, result.getMsg());
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        // A null body, invalid JSON or missing "code"/"msg" keys end up here; they
                        // are logged and a failure toast is shown.
                        Log.d("applog", "Exception = "+e.getMessage());
                        toast(MessageDetailActivity.this, "操作失败");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure is only logged; tv_message stays unchanged and no toast
                    // appears.
                    Log.d("applog", "Throwable.getMessage() = " +t.getMessage());
                }
            });


        } else if("notice".equals(messageType)) {

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id",messageId);

            // Same parsing and display as the message branch; only the endpoint differs.
            RetrofitHelper.getInstance().getMyData().getNoticeInfo(hashMap).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String jsonStr = new String(response.body().bytes());
                        if ( !TextUtil.isEmpty(jsonStr)) {
                            JSONObject jsonObjectAll = new JSONObject(jsonStr);
                            if (jsonObjectAll != null) {
                                String code = jsonObjectAll.getString("code");
                                String msg = jsonObjectAll.getString("msg");
                                Result result = new Result<>();
                                result.setCode(code);
                                result.setMsg(msg);
                                checkResult(result);
                                if("200".equals(jsonObjectAll.getString("code"))) {
                                    // 获取到code码判断
                                    JSONObject jsonObjectData = jsonObjectAll.getJSONObject("data");
                                    // 获取到json数据中data数据内的每个内容
                                    if (jsonObjectData != null && jsonObjectData.has("content")) {
                                        String content = jsonObjectData.getString("content");
                                        tv_message.setText(content);
                                    }
                                } else {
                                    // The server's msg is shown only if non-empty, so an empty msg
                                    // gives no feedback.
                                    if(TextUtil.isNotEmpty(result.getMsg())){
                                        toast(MessageDetailActivity.this, result.getMsg());
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        // Failures are logged and toasted, leaving tv_message as it was.
                        Log.d("applog", "Exception = "+e.getMessage());
                        toast(MessageDetailActivity.this, "操作失败");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Only logged, with no toast, matching the message branch.
                    Log.d("applog", "Throwable.getMessage() = " +t.getMessage());
                }
            });



        }
    }
}
