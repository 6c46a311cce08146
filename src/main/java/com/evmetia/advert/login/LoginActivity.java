/*
 * Signs the user in by phone and password, by phone and SMS code, or through WeChat authorization,
 * and opens HomeActivity once the server returns a token. onCreate first wipes any earlier login,
 * then wires the views and listeners, and resumes an SMS-code countdown saved in preferences; the
 * handler field is where that countdown redraws the code button. Requesting a code stores the
 * returned bizId, which the code login later sends back with the typed code. The login, send-code
 * and WeChat replies are parsed as JSON with code and msg, passed to checkResult, and treated as
 * success only when code is "200". Most click listeners share one firstTime timestamp, which drops
 * taps that come within a second of the previous one.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.home.HomeActivity;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.CodeCountor;
import com.evmetia.advert.util.CommonUtil;
import com.evmetia.advert.util.MD5;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.WebViewActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {

    // 忘记密码
    private TextView tv_wjmm;
    // 获取验证码
    private TextView tv_hqyzm;
    // 密码登录
    private TextView tv_mmdl;
    // 验证码登录
    private TextView tv_yzmdl;
    // 账号
    private EditText et_zh;
    // 密码
    private EditText et_mm;
    // 验证码
    private EditText et_yzm;
    // 立即注册
    private LinearLayout ll_zc;
    // 微信登录
    private LinearLayout ll_wx;
    // 密码登录布局
    private LinearLayout ll_mm;
    // 验证码登录布局
    private LinearLayout ll_yzm;
    // 密码登录
    private LinearLayout ll_mmdl;
    // 验证码登录
    private LinearLayout ll_yzmdl;
    // 登录按钮
    private Button btn_login;
    // 复选按钮
    private CheckBox cb_fwxy;
    // 同意
    private TextView tv_ty;
    // 服务协议
    private TextView tv_fwxy;
    // 隐私协议
    private TextView tv_ysxy;

    // 防止重复点击事件
    private long firstTime = 0;
    // 用户再按一次退出程序
    private long lastBackPressTime = 0;
    // 点击间隔时间
    private long interval = 1000;

    // 是否为密码登录
    private boolean isPwdLogin = true;

    /**
     * Id returned by the send-code request; the code login stops while it is empty and otherwise
     * sends it alongside the typed code. Each successful send-code reply overwrites it, or resets
     * it to empty if the reply lacks one, so an older bizId stays until a new code is requested.
     */
    private String bizId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because its findViewById calls look views
        // up in that layout. initView must run before setClick, which attaches listeners to the
        // fields it fills. The countdown restore below also needs tv_hqyzm to be found already.
        setContentView(R.layout.layout_activity_login);
        // 初始化组件
        initView();
        // 设置点击事件
        setClick();
        // 恢复获取验证码的倒数
        SharedPreferences cdtime = getSharedPreferences("countDownTime", MODE_PRIVATE);
        // Both timestamps are parsed as ints and their gap is tested against a 60 window, so they
        // are handled as seconds. cdTime is written by the send-code success path; when nothing
        // was saved, the default "0" is used.
        String nowTime = getTimestamp();
        String countDownTime = cdtime.getString("cdTime", "0");
        int elapsedSeconds = Integer.parseInt(nowTime) - Integer.parseInt(countDownTime);
        // Only a gap strictly between 0 and 60 resumes the countdown with the time left. For
        // example, a code sent 25 seconds ago gives 60 - 25 = 35 seconds. A gap of 0, or of 60 and
        // more, leaves the button enabled.
        if (elapsedSeconds > 0 && elapsedSeconds < 60) {
            int seconds = 60 - elapsedSeconds;
            tv_hqyzm.setClickable(false);
            tv_hqyzm.setEnabled(false);
            // The counter runs on its own thread and is given handler, which updates the button.
            // This two-argument form gets the remaining seconds computed above, while the
            // send-code path uses the one-argument form.
            new Thread(new CodeCountor(handler, seconds)).start();
        }
        // 清除登录信息
        initLoginInfo();
    }

    /**
     * 清除登录信息
     */
    public void initLoginInfo() {
        // Runs on every onCreate, so opening this screen always drops the in-memory User and
        // blanks the stored token. commit writes synchronously, so the blank token is saved before
        // the activity continues.
        User.getUser().deleteUser();
        SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
        editor.putString("token", "");
        editor.commit();
    }

    /**
     * Looks up every view once; all later code goes through these fields, so a changed layout id
     * must be changed here too. The three listeners set in this method belong to the agreement
     * row; the rest are set in setClick.
     */
    private void initView() {
        ll_mmdl = (LinearLayout) findViewById(R.id.ll_mmdl);
        ll_yzmdl = (LinearLayout) findViewById(R.id.ll_yzmdl);
        tv_mmdl = (TextView) findViewById(R.id.tv_mmdl);
        tv_yzmdl = (TextView) findViewById(R.id.tv_yzmdl);
        tv_wjmm = (TextView) findViewById(R.id.tv_wjmm);
        tv_hqyzm = (TextView) findViewById(R.id.tv_hqyzm);
        ll_mm = (LinearLayout) findViewById(R.id.ll_mm);
        ll_yzm = (LinearLayout) findViewById(R.id.ll_yzm);
        et_zh = (EditText) findViewById(R.id.et_zh);
        et_mm = (EditText) findViewById(R.id.et_mm);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        ll_zc = (LinearLayout) findViewById(R.id.ll_zc);
        ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
        btn_login = (Button) findViewById(R.id.btn_login);
        cb_fwxy = (CheckBox) findViewById(R.id.cb_fwxy);
        tv_ty = (TextView) findViewById(R.id.tv_ty);
        tv_fwxy = (TextView) findViewById(R.id.tv_fwxy);
        tv_ysxy = (TextView) findViewById(R.id.tv_ysxy);
        // Tapping the agree text flips the checkbox, so the text behaves as part of its touch
        // target; this listener has no debounce.
        tv_ty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cb_fwxy.isChecked()){
                    cb_fwxy.setChecked(false);
                }else{
                    cb_fwxy.setChecked(true);
                }
            }
        });
        tv_fwxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                // firstTime is shared with the other debounced listeners, so a tap here is ignored
                // if any of them fired within interval (1000 ms). For example, taps at 0 ms and
                // 800 ms on two different links open only the first.
                if ((secondTime - firstTime) > interval) {
                    firstTime = secondTime;
                } else {
                    return;
                }
                //服务协议
                getUserAgreement();
            }
        });
        tv_ysxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                // Same shared debounce as the service-agreement link, followed by a fetch of the
                // privacy text.
                if ((secondTime - firstTime) > interval) {
                    firstTime = secondTime;
                } else {
                    return;
                }
                //隐私协议
                getUserProtocol();
            }
        });
    }

    //获取文章内容
    public void getUserAgreement() {
        HashMap<String, String> params = new HashMap<>();
        params.put("text", "text");
        // The request runs asynchronously, so WebViewActivity opens only when the reply arrives.
        // Nothing opens if the body is empty or the request fails, and failures are only logged.
        RetrofitHelper.getInstance().getMyData().getUserAgreement(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The raw body is passed on unparsed as the page content. A null body, which
                    // Retrofit gives for non-success HTTP codes, throws here and is caught below,
                    // so the user sees nothing.
                    String responseResult = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(responseResult)) {
                        Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                        intent.putExtra("content", responseResult);
                        intent.putExtra("title", "用户协议");
                        LoginActivity.this.startActivity(intent);
                        CommonUtil.startActivityAnim(LoginActivity.this);
                    }
                } catch (Exception e) {
                    Log.d("devlog", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("devlog", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    //获取文章内容
    public void getUserProtocol() {
        HashMap<String, String> params = new HashMap<>();
        params.put("text", "text");
        // Same flow as getUserAgreement; only the endpoint and the title passed to WebViewActivity
        // differ.
        RetrofitHelper.getInstance().getMyData().getUserProtocol(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String responseResult = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(responseResult)) {
                        Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                        intent.putExtra("content", responseResult);
                        intent.putExtra("title", "隐私协议");
                        LoginActivity.this.startActivity(intent);
                        CommonUtil.startActivityAnim(LoginActivity.this);
                    }
                } catch (Exception e) {
                    Log.d("devlog", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("devlog", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * Registers the listeners for login, registration, WeChat, forgot-password, the two mode tabs
     * and the code button. The login listener reads isPwdLogin when tapped, so switching tabs
     * changes which request a later tap sends.
     */
    private void setClick() {
        // 登录
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                if ((secondTime - firstTime) > interval) {
                    firstTime = secondTime;
                } else {
                    return;
                }
                // 软键盘隐藏
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before validation. Each failing check below moves focus
                // to the field at fault, reopens the keyboard there and returns, so no request is
                // sent.
                imm.hideSoftInputFromWindow(et_zh.getWindowToken(), 0);
                String phoneNumber = getEdit(et_zh);
                String pwd = getEdit(et_mm);
                String code = getEdit(et_yzm);

                if (TextUtil.isEmpty(phoneNumber)) {
                    toast(LoginActivity.this, getResources().getString(R.string.phone_not_empty));
                    et_zh.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_zh.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_zh, 0);
                    return;
                } else {
                    // Only the length is checked here: an 11-character entry passes, while a
                    // 10-digit number is rejected with PhoneNumberError.
                    if (phoneNumber.length() != 11) {
                        toast(LoginActivity.this, getResources().getString(R.string.PhoneNumberError));
                        et_zh.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) et_zh.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et_zh, 0);
                        return;
                    }
                }
                // Password mode requires a non-empty password. Code mode requires a code of at
                // least 4 characters and a bizId from an earlier send-code reply.
                if (isPwdLogin) {
                    if (TextUtil.isEmpty(pwd)) {
                        toast(LoginActivity.this, getResources().getString(R.string.pwd_not_empty));
                        et_mm.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) et_mm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et_mm, 0);
                        return;
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("phone", phoneNumber);
                    // The password is sent only as the MD5.getMessageDigest result of its bytes,
                    // not as typed.
                    params.put("password", MD5.getMessageDigest(pwd.getBytes()));
                    RetrofitHelper.getInstance().getLoginRegisterData().pwdLogin(params).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // Success needs code "200" and a non-empty data.token; any other
                                // code shows msg if there is one. A missing field throws
                                // JSONException, which goes to the catch and its generic toast.
                                String responseResult = new String(response.body().bytes());
                                if (!TextUtil.isEmpty(responseResult)) {
                                    JSONObject object = new JSONObject(responseResult);
                                    if (object != null) {
                                        String code = object.getString("code");
                                        String msg = object.getString("msg");
                                        Result result = new Result();
                                        result.setCode(code);
                                        result.setMsg(msg);
                                        // checkResult is inherited and receives every reply before
                                        // the success check, so it runs even on "200".
                                        checkResult(result);
                                        if ("200".equals(object.getString("code"))) {
                                            JSONObject data = object.getJSONObject("data");
                                            if (data != null) {
                                                // getString throws if token is absent, which ends in
                                                // the catch. A token that is present but empty skips
                                                // the block and leaves the user on this screen with
                                                // no message.
                                                String token = data.getString("token");
                                                if (TextUtil.isNotEmpty(token)) {
                                                    User.getUser().setToken(token);
                                                    User.getUser().setLogin(true);
                                                    // The token is kept in the User singleton for this
                                                    // process and in the "login" preference, the same
                                                    // key initLoginInfo blanks. It therefore persists
                                                    // until this screen is created again.
                                                    SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
                                                    editor.putString("token", User.getUser().getToken());
                                                    editor.commit();
                                                    toActivity(LoginActivity.this, HomeActivity.class);
                                                    // finish removes the login screen, so Back from
                                                    // HomeActivity does not return here.
                                                    finish();
                                                }
                                            }
                                        } else {
                                            if (TextUtil.isNotEmpty(result.getMsg())) {
                                                toast(LoginActivity.this, result.getMsg());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A null body, non-JSON text and missing fields all end here with
                                // the generic 操作失败 toast. A network failure reaches onFailure
                                // instead and is only logged.
                                Log.d("devlog", "Exception = " + e.getMessage());
                                toast(LoginActivity.this, "操作失败");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.d("devlog", "Throwable.getMessage() = " + t.getMessage());
                        }
                    });
                } else {
                    // Code-mode checks run in order: empty, then shorter than 4 characters ("123"
                    // fails, "1234" passes), then a missing bizId.
                    if (TextUtil.isEmpty(code)) {
                        toast(LoginActivity.this, getResources().getString(R.string.code_not_empty));
                        et_yzm.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et_yzm, 0);
                        return;
                    } else {
                        if (TextUtil.isNotEmpty(code)) {
                            if (code.length() < 4) {
                                toast(LoginActivity.this, getResources().getString(R.string.code_not_le6));
                                et_yzm.requestFocus();
                                InputMethodManager inputManager = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(et_yzm, 0);
                                return;
                            }
                        }
                    }
                    // bizId stays empty until a send-code request succeeds with one, so typing a
                    // code without requesting it stops here.
                    if (TextUtil.isEmpty(bizId)) {
                        toast(LoginActivity.this, getResources().getString(R.string.code_not_true));
                        et_yzm.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et_yzm, 0);
                        return;
                    }
                    // Sends phone, typed code and bizId. The reply is handled as in password
                    // login: the token is stored and HomeActivity opens on "200".
                    HashMap<String, String> params = new HashMap<>();
                    params.put("phone", phoneNumber);
                    params.put("code", code);
                    params.put("bizId", bizId);
                    RetrofitHelper.getInstance().getLoginRegisterData().codeLogin(params).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String responseResult = new String(response.body().bytes());
                                if (!TextUtil.isEmpty(responseResult)) {
                                    JSONObject object = new JSONObject(responseResult);
                                    if (object != null) {
                                        String code = object.getString("code");
                                        String msg = object.getString("msg");
                                        Result result = new Result();
                                        result.setCode(code);
                                        result.setMsg(msg);
                                        checkResult(result);
                                        if ("200".equals(object.getString("code"))) {
                                            JSONObject data = object.getJSONObject("data");
                                            if (data != null) {
                                                String token = data.getString("token");
                                                if (TextUtil.isNotEmpty(token)) {
                                                    User.getUser().setToken(token);
                                                    User.getUser().setLogin(true);
                                                    SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
                                                    editor.putString("token", User.getUser().getToken());
                                                    editor.commit();
                                                    toActivity(LoginActivity.this, HomeActivity.class);
                                                    finish();
                                                }
                                            }
                                        } else {
                                            if (TextUtil.isNotEmpty(result.getMsg())) {
                                                toast(LoginActivity.this, result.getMsg());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("devlog", "Exception = " + e.getMessage());
                                toast(LoginActivity.this, "操作失败");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.d("devlog", "Throwable.getMessage() = " + t.getMessage());
                        }
                    });
                }
            }
        });
        // 立即注册
        ll_zc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                if ((secondTime - firstTime) > interval) {
                    firstTime = secondTime;
                } else {
                    return;
                }
                // Registration opens on top of this screen, which is not finished.
                toActivity(LoginActivity.this, RegisterActivity.class);
            }
        });
        // 微信登录
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                if ((secondTime - firstTime) > interval) {
                    firstTime = secondTime;
                } else {
                    return;
                }
                // isNeedAuthOnGetUserInfo(true) is set on a fresh share config before each
                // request. getPlatformInfo reports back through authListener, whose onComplete
                // continues with toWxCheck.
                UMShareConfig config = new UMShareConfig();
                config.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(LoginActivity.this).setShareConfig(config);
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
            }
        });
        // 忘记密码页面
        tv_wjmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                if ((secondTime - firstTime) > interval) {
                    firstTime = secondTime;
                } else {
                    return;
                }
                // Forgot-password opens on top without finishing this screen.
                toActivity(LoginActivity.this, ResetPwdActivity.class);
            }
        });
        // 密码登录
        ll_mmdl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs only flips isPwdLogin and swaps colours, backgrounds and which
                // input row is visible. Text typed in the hidden row is kept, but the login tap
                // ignores it.
                isPwdLogin = true;
                tv_mmdl.setTextColor(getResources().getColor(R.color.color_blue));
                tv_yzmdl.setTextColor(getResources().getColor(R.color.color_999999));
                ll_mmdl.setBackground(getResources().getDrawable(R.drawable.white_5_bg_selector_lt));
                ll_yzmdl.setBackground(getResources().getDrawable(R.drawable.grey_5_bg_selector_rt));
                ll_mm.setVisibility(View.VISIBLE);
                ll_yzm.setVisibility(View.GONE);
            }
        });
        // 验证码登录
        ll_yzmdl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the password tab: the code row becomes visible, and the next login tap
                // takes the code branch.
                isPwdLogin = false;
                tv_mmdl.setTextColor(getResources().getColor(R.color.color_999999));
                tv_yzmdl.setTextColor(getResources().getColor(R.color.color_blue));
                ll_mmdl.setBackground(getResources().getDrawable(R.drawable.grey_5_bg_selector_lt));
                ll_yzmdl.setBackground(getResources().getDrawable(R.drawable.white_5_bg_selector_rt));
                ll_mm.setVisibility(View.GONE);
                ll_yzm.setVisibility(View.VISIBLE);
            }
        });
        // 获取验证码
        tv_hqyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                if ((secondTime - firstTime) > interval) {
                    firstTime = secondTime;
                } else {
                    return;
                }
                String phoneNumber = getEdit(et_zh);
                // isMobileNumber comes from the base class. A code is requested only when it
                // passes; otherwise the phone field gets the error toast and the keyboard.
                boolean isPhone = isMobileNumber(phoneNumber);
                // 软键盘隐藏
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_zh.getWindowToken(), 0);
                if (isPhone) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("phone", phoneNumber);
                    params.put("type", "2");
                    RetrofitHelper.getInstance().getLoginRegisterData().sendCode(params).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String responseResult = new String(response.body().bytes());
                                if (!TextUtil.isEmpty(responseResult)) {
                                    JSONObject object = new JSONObject(responseResult);
                                    if (object != null) {
                                        String code = object.getString("code");
                                        String msg = object.getString("msg");
                                        Result result = new Result();
                                        result.setCode(code);
                                        result.setMsg(msg);
                                        checkResult(result);
                                        if ("200".equals(object.getString("code"))) {
                                            JSONObject data = object.getJSONObject("data");
                                            // A "200" reply without a bizId clears any earlier
                                            // one, so a later code login is blocked until a send
                                            // succeeds with a bizId.
                                            if (data != null && TextUtil.isNotEmpty(data.getString("bizId"))) {
                                                bizId = data.getString("bizId");
                                            } else {
                                                bizId = "";
                                            }
                                            // The button is disabled only after the server accepts
                                            // the send, so a rejected or failed request leaves it
                                            // usable for another try.
                                            tv_hqyzm.setClickable(false);
                                            tv_hqyzm.setEnabled(false);
                                            et_yzm.requestFocus();
                                            et_yzm.setFocusableInTouchMode(true);
                                            et_yzm.setFocusable(true);
                                            // The keyboard request for the code field runs 300 ms
                                            // later on a Timer thread, not immediately.
                                            new Timer().schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    InputMethodManager inputManager = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    inputManager.showSoftInput(et_yzm, 0);
                                                }
                                            }, 300);
                                            // Starts a fresh full countdown with the one-argument
                                            // form, unlike the resumed count in onCreate.
                                            new Thread(new CodeCountor(handler)).start();
                                            // The send time is saved so onCreate can resume the
                                            // countdown if the screen is created again within 60
                                            // seconds. For example, a screen created 20 seconds
                                            // after the send shows 40 seconds left.
                                            SharedPreferences.Editor timeEditor = getSharedPreferences("countDownTime", MODE_PRIVATE).edit();
                                            timeEditor.putString("cdTime", getTimestamp());
                                            timeEditor.commit();
                                        } else {
                                            if (TextUtil.isNotEmpty(result.getMsg())) {
                                                toast(LoginActivity.this, result.getMsg());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("devlog", "Exception = " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.d("devlog", "Throwable.getMessage() = " + t.getMessage());
                            // Unlike the login callbacks, a failed send-code request shows 操作失败,
                            // while a parse exception above is only logged.
                            toast(LoginActivity.this, "操作失败");
                        }
                    });
                } else {
                    toast(LoginActivity.this, getResources().getString(R.string.PhoneNumberError));
                    et_zh.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_zh.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_zh, 0);
                }
            }
        });
    }

    /**
     * Built with the no-argument Handler while the activity is constructed, so it is bound to the
     * main thread's looper and may touch views. msg.what carries the seconds left: 0 ends the
     * count and re-enables the button, and any other value is shown as the count.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 0) {
                tv_hqyzm.setClickable(true);
                tv_hqyzm.setEnabled(true);
                et_zh.setEnabled(true);
                tv_hqyzm.setText(R.string.takeout_get_code_again);
            } else {
                // For what = 37, the text becomes a leading space, then 37, then the
                // pickerview_seconds string.
                tv_hqyzm.setText(" " + what + getResources().getString(R.string.pickerview_seconds));
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long backPressTime = System.currentTimeMillis();
            // Back is consumed on the first press; only a second press within 2000 ms acts.
            // Presses at 0 ms and 1500 ms send the app home, while a second press at 2500 ms only
            // shows the hint again and restarts the window.
            if ((backPressTime - lastBackPressTime) > 2000) {
                toast(LoginActivity.this, getResources().getString(R.string.once_quit));
                lastBackPressTime = backPressTime;
                return true;
            } else {
                // The second press launches the home screen (ACTION_MAIN with CATEGORY_HOME). It
                // then still falls through to super.onKeyDown, so the default Back handling also
                // runs.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        }
        // Keys other than Back go straight to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives the result of getPlatformInfo. onStart does nothing, and only onComplete continues
     * the login.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The map entries are read without checks, so a missing openid reaches toWxCheck as
            // null and is put into the openId parameter as null.
            String openid = map.get("openid");//唯一标识
            String url = map.get("iconurl");//微信头像
            String name = map.get("name");//微信名称
            Toast.makeText(LoginActivity.this, "授权成功", Toast.LENGTH_LONG).show();
            // 微信登录
            toWxCheck(openid, url, name);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // throwable.getMessage() may be null, in which case the toast ends in "null".
            Toast.makeText(LoginActivity.this, "授权失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 微信授权登录
     */
    private void toWxCheck(String openId, String iconurl, String name) {
        // Asks the server about this openId. On "200" it signs in exactly like the phone logins;
        // on "1021" it hands openid, iconurl and name to PerfectInfoActivity; on any other code it
        // shows msg.
        HashMap<String, String> params = new HashMap<>();
        params.put("openId", openId);
        RetrofitHelper.getInstance().getMyData().toWxCheck(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String responseResult = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(responseResult)) {
                        JSONObject object = new JSONObject(responseResult);
                        if (object != null) {
                            String code = object.getString("code");
                            String msg = object.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            checkResult(result);
                            if ("200".equals(object.getString("code"))) {
                                JSONObject data = object.getJSONObject("data");
                                if (data != null) {
                                    String token = data.getString("token");
                                    if (TextUtil.isNotEmpty(token)) {
                                        User.getUser().setToken(token);
                                        User.getUser().setLogin(true);
                                        SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
                                        editor.putString("token", User.getUser().getToken());
                                        editor.commit();
                                        toActivity(LoginActivity.this, HomeActivity.class);
                                        finish();
                                    }
                                }
                            } else if ("1021".equals(object.getString("code"))) {
                                // 跳转完善信息页
                                toast(LoginActivity.this, result.getMsg());
                                // The WeChat values travel as extras under the same keys the
                                // platform map used. This screen is finished afterwards, so Back
                                // does not return to it.
                                Intent intent = new Intent(LoginActivity.this, PerfectInfoActivity.class);
                                intent.putExtra("openid", openId);
                                intent.putExtra("iconurl", iconurl);
                                intent.putExtra("name", name);
                                startActivity(intent);
                                startActivityAnim();
                                finish();
                            } else {
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(LoginActivity.this, result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse failures here are only logged, with no toast, unlike the phone logins.
                    Log.d("devlog", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("devlog", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }
}
