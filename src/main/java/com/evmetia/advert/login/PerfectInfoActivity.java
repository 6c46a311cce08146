/*
 * Collects a phone number, password, SMS code and optional invite code to register an account
 * linked to the openid, avatar URL and name passed in the starting Intent. Tapping the get-code
 * text sends a code request whose success stores a bizId, disables the text and starts a countdown
 * thread reporting to the handler. The start time is saved in preferences so onCreate can resume
 * an unfinished countdown. The register button checks the fields and that bizId, then posts
 * everything. On success it saves the token in the "login" preferences and opens HomeActivity.
 */
package com.evmetia.advert.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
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
import retrofit2.Response;

// 填写个人信息
@EnableDragToClose
public class PerfectInfoActivity extends BaseActivity {
    private TextView tv_hqyzm;
    private EditText et_zh, et_mm, et_yzm, et_yqm;
    private Button btn_zc;

    /**
     * Last accepted tap time, shared by both click listeners, so a tap on either is ignored within
     * interval of an accepted tap on the other.
     */
    private long firstTime = 0;
    /**
     * Time of the last back press that showed the quit hint, used by onKeyDown's two-second
     * window.
     */
    private long lastBackPressTime = 0;
    /**
     * Debounce window in milliseconds for the two click listeners.
     */
    private long interval = 1000;

    /**
     * Stays empty until a send-code response succeeds, and the register tap refuses to submit
     * while it is empty.
     */
    private String bizId = "";//验证码id，用于注册提交

    /**
     * Filled from Intent extras in onCreate and sent as openId, headImg and nickName on register.
     */
    private String openid = "";
    private String iconurl = "";
    private String name = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_perfect_info);

        // getStringExtra returns null for a missing extra, and that null is put into the register
        // map as is.
        openid = getIntent().getStringExtra("openid");
        iconurl = getIntent().getStringExtra("iconurl");
        name = getIntent().getStringExtra("name");

        initView();
        setClick();

        // Resumes a countdown left running: cdTime holds the getTimestamp value written when a
        // code was sent, defaulting to "0" if none was.
        SharedPreferences preferences = getSharedPreferences("countDownTime", MODE_PRIVATE);
        //获取当前秒钟
        String nowTime = getTimestamp();
        String cd = preferences.getString("cdTime", "0");
        // Example: cdTime "100" and now "130" give miao 30, so the text is disabled and a counter
        // starts from 60 - 30 = 30; a gap of 0 or of 60 and up starts nothing.
        int miao = Integer.parseInt(nowTime) - Integer.parseInt(cd);
        if (0 < miao && miao < 60) {
            tv_hqyzm.setClickable(false);
            tv_hqyzm.setEnabled(false);
            new Thread(new CodeCountor(handler, 60 - miao)).start();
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

        // Register: debounce, validate fields in order, then post and handle the reply.
        btn_zc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                // Example: taps at 0 ms and 800 ms keep only the first; a tap at 1200 ms is
                // accepted and moves firstTime.
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                } else {
                    return;
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_zh.getWindowToken(), 0);

                String phone = getEdit(et_zh);
                String pwd = getEdit(et_mm);
                String code = getEdit(et_yzm);

                // Each failed check shows its message, focuses the field and opens the keyboard,
                // then returns before any request is built.
                if (TextUtil.isEmpty(phone)) {
                    toast(PerfectInfoActivity.this, getResources().getString(R.string.phone_not_empty));
                    et_zh.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_zh.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_zh, 0);
                    return;
                } else {
                    // The phone must be exactly 11 characters here, while the get-code tap uses
                    // isMobileNumber instead.
                    if (phone.length() != 11) {
                        toast(PerfectInfoActivity.this, getResources().getString(R.string.PhoneNumberError));
                        et_zh.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) et_zh.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et_zh, 0);
                        return;
                    }
                }

                if (TextUtil.isEmpty(pwd)) {
                    toast(PerfectInfoActivity.this, getResources().getString(R.string.pwd_not_empty));
                    et_mm.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_mm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_mm, 0);
                    return;
                } else {
                    // Passwords shorter than 6 characters are refused before hashing.
                    if (pwd.length() < 6) {
                        toast(PerfectInfoActivity.this, getResources().getString(R.string.pwd_not_le6));
                        et_mm.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) et_mm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et_mm, 0);
                        return;
                    }
                }

                if (TextUtil.isEmpty(code)) {
                    toast(PerfectInfoActivity.this, getResources().getString(R.string.code_not_empty));
                    et_yzm.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_yzm, 0);
                    return;
                } else {
                    // Codes of 1 to 3 characters are refused; TextUtil.isEmpty has already ruled
                    // out empty ones.
                    if (TextUtil.isNotEmpty(code) && code.length() < 4) {
                        toast(PerfectInfoActivity.this, getResources().getString(R.string.code_not_le6));
                        et_yzm.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et_yzm, 0);
                        return;
                    }
                }

                // A code typed without a successful send-code reply has no bizId to pair with, so
                // the check stops here.
                if (TextUtil.isEmpty(bizId)) {
                    toast(PerfectInfoActivity.this, getResources().getString(R.string.code_not_true));
                    et_yzm.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_yzm, 0);
                    return;
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("phone", phone);
                map.put("bizId", bizId);
                map.put("code", code);
                // Only the MD5 digest of the password bytes is sent, never the plain text.
                String mdPwd = MD5.getMessageDigest(pwd.getBytes());
                map.put("password", mdPwd);
                map.put("openId", openid);
                map.put("headImg", iconurl);
                map.put("nickName", name);

                // inviteCode is always present in the map, as an empty string when the field is
                // blank.
                String yqm = getEdit(et_yqm);
                if (TextUtil.isNotEmpty(yqm)) {
                    map.put("inviteCode", yqm);
                } else {
                    map.put("inviteCode", "");
                }

                retrofit2.Callback<ResponseBody> listener = new retrofit2.Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // 已提示成功时不再提示失败
                        boolean shownOk = false;
                        // shownOk keeps the catch block from adding a failure toast after the
                        // success message was already shown.
                        try {
                            // A null body makes this throw, which lands in the catch and shows the
                            // failure toast.
                            String str = new String(response.body().bytes());
                            if (TextUtil.isEmpty(str)) {
                                return;
                            }
                            JSONObject json = new JSONObject(str);
                            if (json == null) {
                                return;
                            }
                            String rspCode = json.getString("code");
                            String rspMsg = json.getString("msg");

                            Result<User> result = new Result<>();
                            result.setCode(rspCode);
                            result.setMsg(rspMsg);
                            // checkResult sees every reply before the code is checked, whatever
                            // that code is.
                            checkResult(result);

                            // Only code "200" counts as success; any other code just shows the
                            // server message.
                            if ("200".equals(json.getString("code"))) {

                                JSONObject userObj = json.getJSONObject("data");
                                if (userObj == null) {
                                    return;
                                }

                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(PerfectInfoActivity.this, result.getMsg());
                                    shownOk = true;
                                }

                                // JSONObject.getString throws when token is missing, so the catch
                                // runs but shownOk suppresses its toast.
                                String token = userObj.getString("token");
                                if (TextUtil.isNotEmpty(token)) {
                                    User.getUser().setToken(token);
                                    User.getUser().setLogin(true);

                                    // The token is written with commit, so it is on disk before
                                    // HomeActivity starts and this screen finishes.
                                    SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("token", User.getUser().getToken());
                                    editor.commit();
                                    toActivity(PerfectInfoActivity.this, HomeActivity.class);
                                    finish();
                                }
                            } else {
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(PerfectInfoActivity.this, result.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            Log.d("PerfectInfo", "Exception = " + e.getMessage());
                            if (!shownOk) {
                                toast(PerfectInfoActivity.this, "操作失败");
                            }
                        }
                    }


                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure on register is only logged; no toast is shown.
                        Log.d("PerfectInfo", "Throwable.getMessage() = " + t.getMessage());
                    }
                };

                RetrofitHelper.getInstance().getMyData().toWxRegister(map).enqueue(listener);
            }
        });

        // Get-code: debounce, check the phone, request a code, then start and record the
        // countdown.
        tv_hqyzm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                } else {
                    return;
                }

                String phone = getEdit(et_zh);
                boolean isPhoneNo = isMobileNumber(phone);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_zh.getWindowToken(), 0);

                if (isPhoneNo) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("phone", phone);
                    // type "1" is sent with the phone on every code request from this screen.
                    map.put("type", "1");

                    retrofit2.Callback<ResponseBody> listener = new retrofit2.Callback<ResponseBody>() {

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String str = new String(response.body().bytes());
                                if (TextUtil.isEmpty(str)) {
                                    return;
                                }
                                JSONObject json = new JSONObject(str);
                                if (json == null) {
                                    return;
                                }
                                String rspCode = json.getString("code");
                                String rspMsg = json.getString("msg");

                                Result<String> result = new Result<>();
                                result.setCode(rspCode);
                                result.setMsg(rspMsg);
                                checkResult(result);

                                if ("200".equals(json.getString("code"))) {

                                    JSONObject userObj = json.getJSONObject("data");
                                    // Missing or empty bizId resets it to "", so a later register
                                    // tap stops at the bizId check even though the countdown runs.
                                    if (userObj != null && TextUtil.isNotEmpty(userObj.getString("bizId"))) {
                                        bizId = userObj.getString("bizId");
                                    } else {
                                        bizId = "";
                                    }
                                    tv_hqyzm.setClickable(false);
                                    tv_hqyzm.setEnabled(false);
                                    et_yzm.requestFocus();

                                    // Focus is re-enabled in touch mode so the code field can keep
                                    // focus and take input.
                                    et_yzm.setFocusableInTouchMode(true);
                                    et_yzm.setFocusable(true);

                                    // The keyboard is shown 300 ms later instead of at once.
                                    et_yzm.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            InputMethodManager inputManager = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            inputManager.showSoftInput(et_yzm, 0);
                                        }
                                    },300);
                                    // This counter uses the constructor without a length, unlike
                                    // the resumed one in onCreate, which passes the seconds left.
                                    new Thread(new CodeCountor(handler)).start();

                                    // Saving the send time lets onCreate work out the seconds left
                                    // if the screen is opened again.
                                    SharedPreferences preferences = getSharedPreferences("countDownTime", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("cdTime", getTimestamp());
                                    editor.commit();
                                } else {
                                    if (TextUtil.isNotEmpty(result.getMsg())) {
                                        toast(PerfectInfoActivity.this, result.getMsg());
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("PerfectInfo", "Exception = " + e.getMessage());
                            }
                        }


                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.d("PerfectInfo", "Throwable.getMessage() = " + t.getMessage());
                            // Unlike register, a failed code request shows a failure toast.
                            toast(PerfectInfoActivity.this, "操作失败");
                        }
                    };

                    RetrofitHelper.getInstance().getLoginRegisterData().sendCode(map).enqueue(listener);

                } else {
                    // A number rejected by isMobileNumber triggers no request; focus and keyboard
                    // return to the phone field.
                    toast(PerfectInfoActivity.this, getResources().getString(R.string.PhoneNumberError));
                    et_zh.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_zh.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_zh, 0);
                }
            }
        });
    }


    // 接收倒计时的剩余秒数并更新按钮文字
    Handler handler = new Handler() {
        // msg.what carries the count: 0 ends the countdown, any other value is shown as the
        // seconds left.
        @Override
        public void handleMessage(Message msg) {

            int i = msg.what;
            if (i == 0) {//倒计时结束

                // Re-enables the get-code text and the phone field so a new code can be requested.
                tv_hqyzm.setClickable(true);
                tv_hqyzm.setEnabled(true);
                et_zh.setEnabled(true);
                tv_hqyzm.setText(R.string.takeout_get_code_again);
            } else {
                // Example: what = 45 shows " 45" followed by the seconds string.
                tv_hqyzm.setText(" " + i +  getResources().getString(R.string.pickerview_seconds));
            }
        }
    };

    // 按两次返回键回到桌面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a back press at 0 ms shows the hint and is consumed; another at 1500 ms opens
        // the home screen; one at 2500 ms would only show the hint again.
        if ((keyCode == KeyEvent.KEYCODE_BACK )) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - lastBackPressTime > 2000) {
                toast(PerfectInfoActivity.this, getResources().getString(R.string.once_quit));
                lastBackPressTime = secondTime;
                return true;
            } else {
                // A HOME-category MAIN intent brings up the launcher without finishing this
                // activity.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }

        }
        // Reached by other keys and by the second back press, which also goes on to the base
        // handling after starting home.
        return super.onKeyDown(keyCode, event);
    }
}
