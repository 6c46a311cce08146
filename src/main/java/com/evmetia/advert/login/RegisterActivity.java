/*
 * Drives the sign-up screen. The code button asks the server to send a code to the entered phone,
 * keeps the returned bizId and starts a countdown thread. The register button validates the form
 * and posts phone, bizId, code, hashed password and invite code. A successful register response
 * with a token stores it in the shared User object and the "login" preferences, then opens
 * HomeActivity and finishes. Both buttons share one one-second tap guard through firstTime. The
 * countdown start time is saved in the "countDownTime" preferences so onCreate can resume the
 * countdown when the screen is reopened.
 */
package com.evmetia.advert.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.home.HomeActivity;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.CodeCountor;
import com.evmetia.advert.util.MD5;
import com.evmetia.advert.util.TextUtil;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 注册界面
 */
@EnableDragToClose
public class RegisterActivity extends BaseActivity {

    /**
     * Code request button; it is disabled while a countdown runs and re-enabled by the handler.
     */
    private TextView tv_hqyzm;
    private EditText et_zh;
    private EditText et_mm;
    private EditText et_yzm;
    private EditText et_yqm;
    private Button btn_zc;
    /**
     * Time in ms of the last accepted tap on either button; both click listeners read and write
     * it, so a tap on one button within one second of an accepted tap on the other is also
     * ignored.
     */
    private long firstTime = 0;
    /**
     * Minimum gap between accepted taps, one second; a tap counts only when strictly more than
     * this has passed, so a tap exactly 1000 ms later is still dropped.
     */
    private long interval = 1 * 1000;
    /**
     * Id taken from a successful send-code response; register refuses to run while it is empty, so
     * a code must be requested on this screen before registering. It is reset to empty when a
     * success response carries no usable bizId.
     */
    private String bizId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_register);
        initView();
        setClick();
        //判断时间是否到达60秒.若不到达接续倒计时
        SharedPreferences sp = getSharedPreferences("countDownTime", MODE_PRIVATE);
        String nowTime = getTimestamp();
        String cdTime = sp.getString("cdTime", "0");
        // Both timestamps are parsed as int; with the missing-key default "0" the gap is the whole
        // current timestamp, which fails the under-60 test unless that value is itself below 60.
        int first = Integer.parseInt(nowTime);
        int second = Integer.parseInt(cdTime);
        // Resumes only for a gap strictly between 0 and 60; e.g. stored 980 and now 1000 give a
        // gap of 20, so difference is 40 and the countdown restarts from 40 with the button
        // disabled. A gap of 0 or less starts nothing.
        if ((first - second) > 0 && (first - second) < 60) {
            int difference = 60 - (first - second);
            tv_hqyzm.setClickable(false);
            tv_hqyzm.setEnabled(false);
            // CodeCountor runs on its own thread and is given the handler, whose handleMessage
            // updates the button label.
            new Thread(new CodeCountor(handler, difference)).start();
        }
    }

    private void initView() {
        tv_hqyzm = (TextView) findViewById(R.id.tv_hqyzm);
        et_zh = (EditText) findViewById(R.id.et_zh);
        et_mm = (EditText) findViewById(R.id.et_mm);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        et_yqm = (EditText) findViewById(R.id.et_yqm);
        btn_zc = (Button) findViewById(R.id.btn_zc);
    }

    private void setClick() {
        btn_zc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                // Debounce shared with the code button via firstTime; a quick second tap returns
                // before any validation or network call.
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                } else {
                    return;
                }
                //隐藏键盘
                InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                input.hideSoftInputFromWindow(et_zh.getWindowToken(), 0);
                String phone = getEdit(et_zh);
                String password_new = getEdit(et_mm);
                String code = getEdit(et_yzm);

                // Checks run in form order and stop at the first failure, each toasting a message,
                // focusing the offending field and showing the keyboard.
                if (TextUtil.isEmpty(phone)) {
                    toast(RegisterActivity.this, getResources().getString(R.string.phone_not_empty));
                    et_zh.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et_zh.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_zh, 0);
                    return;
                }
                // The phone must be exactly 11 characters; only the length is checked here, unlike
                // the code button, which uses isMobileNumber.
                if (phone.length() != 11) {
                    toast(RegisterActivity.this, getResources().getString(R.string.PhoneNumberError));
                    et_zh.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et_zh.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_zh, 0);
                    return;
                }
                if (TextUtil.isEmpty(password_new)) {
                    toast(RegisterActivity.this, getResources().getString(R.string.pwd_not_empty));
                    et_mm.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et_mm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_mm, 0);
                    return;
                }
                // Passwords shorter than 6 characters are rejected; there is no upper limit.
                if (password_new.length() < 6) {
                    toast(RegisterActivity.this, getResources().getString(R.string.pwd_not_le6));
                    et_mm.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et_mm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_mm, 0);
                    return;
                }
                if (TextUtil.isEmpty(code)) {
                    toast(RegisterActivity.this, getResources().getString(R.string.code_not_empty));
                    et_yzm.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_yzm, 0);
                    return;
                }
                if (TextUtil.isNotEmpty(code)) {
                    // Codes need at least 4 characters.
                    if (code.length() < 4) {
                        toast(RegisterActivity.this, getResources().getString(R.string.code_not_le6));
                        et_yzm.requestFocus();
                        InputMethodManager imm = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(et_yzm, 0);
                        return;
                    }
                }
                // An empty bizId means no successful send-code response has arrived on this
                // screen, so the request is not sent.
                if (TextUtil.isEmpty(bizId)) {
                    toast(RegisterActivity.this, getResources().getString(R.string.code_not_true));
                    et_yzm.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_yzm, 0);
                    return;
                }

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("phone", phone);
                hashMap.put("bizId", bizId);
                hashMap.put("code", code);
                // The password is sent only as the MD5.getMessageDigest result of its bytes
                // (platform default charset), not as typed text.
                hashMap.put("password", MD5.getMessageDigest(password_new.getBytes()));
                String yqm = getEdit(et_yqm);
                // inviteCode is always present in the request, as an empty string when the field
                // is blank.
                if (TextUtil.isNotEmpty(yqm)) {
                    hashMap.put("inviteCode", yqm);
                } else {
                    hashMap.put("inviteCode", "");
                }
                Call<ResponseBody> call = RetrofitHelper.getInstance().getLoginRegisterData().register(hashMap);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // 已提示注册成功时不再提示失败
                        boolean shownOk = false;
                        // shownOk is set once the success message is toasted. A later exception,
                        // such as a missing data or token key (org.json getters throw on absent
                        // keys), then does not follow the success toast with a failure one.
                        try {
                            String result = new String(response.body().bytes());
                            if (!TextUtil.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject != null) {
                                    String code = jsonObject.getString("code");
                                    String msg = jsonObject.getString("msg");
                                    Result<String> obj = new Result<>();
                                    obj.setCode(code);
                                    obj.setMsg(msg);
                                    // checkResult from the base class receives each parsed code
                                    // and msg before this screen acts on them.
                                    checkResult(obj);
                                    // Only code "200" counts as success; any other code shows the
                                    // server msg if present and leaves the screen open.
                                    if ("200".equals(jsonObject.getString("code"))) {
                                        if (TextUtil.isNotEmpty(obj.getMsg())) {
                                            toast(RegisterActivity.this, obj.getMsg());
                                            shownOk = true;
                                        }
                                        // Login completes only when data carries a non-empty
                                        // token; otherwise the screen stays open after the success
                                        // toast.
                                        JSONObject object = jsonObject.getJSONObject("data");
                                        if (object != null) {
                                            String token = object.getString("token");
                                            if (TextUtil.isNotEmpty(token)) {
                                                User.getUser().setToken(token);
                                                User.getUser().setLogin(true);
                                                SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sp.edit();
                                                editor.putString("token", User.getUser().getToken());
                                                // commit writes synchronously, so the token is
                                                // stored before HomeActivity starts and this
                                                // activity finishes.
                                                editor.commit();
                                                toActivity(RegisterActivity.this, HomeActivity.class);
                                                finish();
                                            }
                                        }
                                    } else {
                                        if (TextUtil.isNotEmpty(obj.getMsg())) {
                                            toast(RegisterActivity.this, obj.getMsg());
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception ends here, including a null body or text that is not
                            // JSON; the failure toast appears only if no success toast was shown.
                            Log.d("applog", "Exception = " + e.getMessage());
                            if (!shownOk) {
                                toast(RegisterActivity.this, "操作失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.d("applog", "Throwable.getMessage() = " + t.getMessage());
                        // Network or conversion failure: logs the message and shows the generic
                        // failure text.
                        toast(RegisterActivity.this, "操作失败");
                    }
                });
            }
        });
        tv_hqyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                // Same one-second guard as the register button, sharing firstTime.
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                } else {
                    return;
                }
                String phone = getEdit(et_zh);
                // The number is checked with isMobileNumber before any request; an invalid number
                // toasts PhoneNumberError and refocuses the phone field.
                boolean isMobileNumber = isMobileNumber(phone);
                //隐藏键盘
                InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                input.hideSoftInputFromWindow(et_zh.getWindowToken(), 0);
                if (isMobileNumber) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("phone", phone);
                    // Every code request from this screen sends type "1".
                    hashMap.put("type", "1");
                    Call<ResponseBody> call = RetrofitHelper.getInstance().getLoginRegisterData().sendCode(hashMap);
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String result = new String(response.body().bytes());
                                if (!TextUtil.isEmpty(result)) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject != null) {
                                        String code = jsonObject.getString("code");
                                        String msg = jsonObject.getString("msg");
                                        Result<String> obj = new Result<>();
                                        obj.setCode(code);
                                        obj.setMsg(msg);
                                        checkResult(obj);
                                        if ("200".equals(jsonObject.getString("code"))) {
                                            JSONObject object = jsonObject.getJSONObject("data");
                                            // bizId is replaced on each successful response, so
                                            // only the latest code request counts for register.
                                            if (object != null && TextUtil.isNotEmpty(object.getString("bizId"))) {
                                                bizId = object.getString("bizId");
                                            } else {
                                                bizId = "";
                                            }
                                            // The button stays disabled until the handler receives
                                            // what 0.
                                            tv_hqyzm.setClickable(false);
                                            tv_hqyzm.setEnabled(false);
                                            et_yzm.requestFocus();
                                            et_yzm.setFocusableInTouchMode(true);
                                            et_yzm.setFocusable(true);
                                            // The keyboard is shown 300 ms later, after focus has
                                            // moved to the code field.
                                            et_yzm.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    InputMethodManager imm = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.showSoftInput(et_yzm, 0);
                                                }
                                            }, 300);
                                            // Starts the full countdown with CodeCountor's default
                                            // length; the start time saved just below is what
                                            // onCreate uses to resume it.
                                            new Thread(new CodeCountor(handler)).start();
                                            SharedPreferences sp = getSharedPreferences("countDownTime", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sp.edit();
                                            // The getTimestamp value is stored as a string so
                                            // onCreate can parse it back with Integer.parseInt.
                                            editor.putString("cdTime", getTimestamp());
                                            editor.commit();
                                        } else {
                                            if (TextUtil.isNotEmpty(obj.getMsg())) {
                                                toast(RegisterActivity.this, obj.getMsg());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("applog", "Exception = " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.d("applog", "Throwable.getMessage() = " + t.getMessage());
                            toast(RegisterActivity.this, "操作失败");
                        }
                    });
                } else {
                    toast(RegisterActivity.this, getResources().getString(R.string.PhoneNumberError));
                    et_zh.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et_zh.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_zh, 0);
                }
            }
        });
    }

    /**
     * Created during activity construction, so it is bound to the main thread's looper and may
     * touch views; every CodeCountor thread started in this class is given this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 ends the countdown: it re-enables the code button and the phone field and
            // shows the retry label.
            if (msg.what == 0) {
                tv_hqyzm.setClickable(true);
                tv_hqyzm.setEnabled(true);
                et_zh.setEnabled(true);
                tv_hqyzm.setText(R.string.takeout_get_code_again);
            } else {
                // Any other what value is shown as the remaining count followed by the seconds
                // unit string, e.g. 42 shows " 42" plus that string.
                tv_hqyzm.setText(" " + msg.what + getResources().getString(R.string.pickerview_seconds));
            }
        }
    };
}
