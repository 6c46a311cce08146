/*
 * Entry screen offering password login, registration and WeChat login, each gated by a
 * device-environment check and a one-second click debounce shared by all three buttons. A
 * successful login or WeChat sign-in finishes this screen, while registration opens on top of it.
 * WeChat login runs in two asynchronous stages: authListener receives the platform profile, then
 * toWxCheck sends the openid to the server. Depending on the response code, it stores a token and
 * opens HomeActivity, opens PerfectInfoActivity with the profile, or shows the server's message.
 * The back key needs two presses within two seconds before the home-screen intent is started.
 */
package com.evmetia.advert.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.home.HomeActivity;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.Android_ID_Utils;
import com.evmetia.advert.util.TextUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登陆或者注册界面
 */
public class LoginOrRegistActivity extends BaseActivity {


    private Button btn_login;
    private Button btn_regist;
    private Button btn_wx;

    /**
     * Time of the last accepted click. It is shared by all three buttons, so a click on any button
     * less than interval ms after an accepted click on another is dropped too.
     */
    private long firstTime = 0;

    /**
     * Time of the last back press that showed the quit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long lastBackPressTime = 0;
    /**
     * Debounce window in milliseconds for the button listeners; the back-key window is a separate
     * literal of 2000.
     */
    private long interval = 1000;

    /**
     * Returns false and shows a centred warning as soon as any Android_ID_Utils check reports
     * true. The || chain short-circuits, so later checks are skipped once one matches. Every
     * button handler calls this before acting.
     */
    public boolean isTrueMobile(){
        if(Android_ID_Utils.notHasBlueTooth()||Android_ID_Utils.notHasLightSensorManager(this)||Android_ID_Utils.isFeatures()||Android_ID_Utils.checkIsNotRealPhone() ||Android_ID_Utils.checkPipes() ||Android_ID_Utils.isSimulator(this)) {
            toastCenter(this,"检查到您的设备环境异常,请联系管理员!");
            return false;
        }else{
            return true;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_login_or_regist);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long secondTime = System.currentTimeMillis();
                // Example: an accepted click at t=5000 sets firstTime to 5000. A click at t=5800
                // differs by 800, which is not over 1000, so it returns here; a click at t=6001 is
                // accepted. A click still uses up the window even if isTrueMobile then fails,
                // because firstTime is updated first.
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                } else {
                    return;
                }
                if(isTrueMobile()){
                    toActivity(LoginOrRegistActivity.this, LoginActivity.class);
                    // Finishing drops this screen from the back stack, unlike the register button,
                    // which leaves it underneath.
                    finish();
                }

            }
        });

        btn_regist = (Button) findViewById(R.id.btn_regist);
        btn_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                } else {
                    return;
                }
                if(isTrueMobile()){
                    toActivity(LoginOrRegistActivity.this, RegisterActivity.class);
                }

            }
        });

        btn_wx = (Button) findViewById(R.id.btn_wx);
        btn_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                } else {
                    return;
                }

                if(isTrueMobile()){
                    // Applies a config with isNeedAuthOnGetUserInfo enabled to the shared
                    // UMShareAPI instance before asking for the WeChat profile. The profile
                    // arrives later through authListener, not as a return value.
                    UMShareConfig config = new UMShareConfig();
                    config.isNeedAuthOnGetUserInfo(true);
                    UMShareAPI.get(LoginOrRegistActivity.this).setShareConfig(config);
                    //点击微信按钮时
                    UMShareAPI.get(LoginOrRegistActivity.this).getPlatformInfo(LoginOrRegistActivity.this,SHARE_MEDIA.WEIXIN,authListener);
                }

            }
        });
    }
    /*微信登陆授权回调接口*/
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {


            // Fields are read by key, and a missing key yields null, which is passed on unchanged.
            // Only openid goes to the server; iconurl and name are used only if the server answers
            // "1021".
            String openid = data.get("openid");
            String iconurl = data.get("iconurl");
            String name = data.get("name");

            Toast.makeText(LoginOrRegistActivity.this, "授权成功", Toast.LENGTH_LONG).show();
            toWxCheck(openid,iconurl,name);

        }
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Shows the SDK's error message; no request reaches the server on this path.
            Toast.makeText(LoginOrRegistActivity.this, "授权失败："+t.getMessage(), Toast.LENGTH_LONG).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(LoginOrRegistActivity.this, "取消授权", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // Example: a first press at t=10000 shows the hint and consumes the event. A second
            // press at t=11500, 1500 ms later, takes the else branch; a press at t=13000 would
            // show the hint again.
            if ((secondTime - lastBackPressTime) > 2000) {
                toast(this, getResources().getString(R.string.once_quit));
                lastBackPressTime = secondTime;
                return true;
            } else {
                // 利用Home键返回到主屏幕
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Starts the launcher's main activity instead of calling finish, so this branch
                // itself does not destroy the activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }

        }
        // Reached for non-back keys and for the second back press, so in that case the event still
        // goes to the superclass after the home intent is started.
        return super.onKeyDown(keyCode, event);
    }


    // 微信登录认证接口
    private void toWxCheck(String openid,String iconurl,String name) {

        // Only the openid is sent. iconurl and name stay in this method's parameters so the
        // callback can forward them.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("openId",openid);

        RetrofitHelper.getInstance().getMyData().toWxCheck(hashMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // If the response has no body, the exception thrown here is caught below.
                    String jsonStr = new String(response.body().bytes());
                    if ( !TextUtil.isEmpty(jsonStr)) {
                        JSONObject jsonObjectAll = new JSONObject(jsonStr);
                        if (jsonObjectAll != null) {
                            // getString throws if "code" or "msg" is absent, which jumps to the
                            // catch block before any branch runs.
                            String code = jsonObjectAll.getString("code");
                            String msg = jsonObjectAll.getString("msg");
                            Result result = new Result<>();
                            result.setCode(code);
                            result.setMsg(msg);
                            // checkResult sees every parsed response, whatever its code, before
                            // the branches below.
                            checkResult(result);
                            if("200".equals(jsonObjectAll.getString("code"))) {
                                // 获取到code码判断
                                JSONObject jsonObjectData = jsonObjectAll.getJSONObject("data");
                                // 获取到json数据中data数据内的每个内容
                                if (jsonObjectData != null) {
                                    String token = jsonObjectData.getString("token");
                                    // A "200" response with an empty token leaves the user on this
                                    // screen with no message.
                                    if(TextUtil.isNotEmpty(token)){
                                        User.getUser().setToken(token);
                                        User.getUser().setLogin(true);
                                        //保存到本地文件中
                                        SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
                                        editor.putString("token", User.getUser().getToken());
                                        editor.commit();
                                        toActivity(LoginOrRegistActivity.this, HomeActivity.class);
                                        finish();
                                    }
                                }
                            } else if("1021".equals(jsonObjectAll.getString("code"))) {
                                //提示用户需要完善资料
                                toast(LoginOrRegistActivity.this, result.getMsg());

                                //跳转到完善资料页面
                                Intent intent = new Intent(LoginOrRegistActivity.this, PerfectInfoActivity.class);
                                // Forwards the profile from the authorisation step so the next
                                // screen receives it together with the openid.
                                intent.putExtra("openid", openid);
                                intent.putExtra("iconurl", iconurl);
                                intent.putExtra("name", name);

                                startActivity(intent);
                                startActivityAnim();
                                finish();
                            } else {
                                // For any other code, the server's message is shown only if it is
                                // non-empty.
                                if( TextUtil.isNotEmpty(result.getMsg())){
                                    toast(LoginOrRegistActivity.this, result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Missing JSON keys, a null body and a bad payload all end here: logged, and
                    // the user is told that the login failed.
                    Log.d("applog", "Exception = "+e.getMessage());
                    toast(LoginOrRegistActivity.this, "操作失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged, and the user sees no message.
                Log.d("applog", "Throwable.getMessage() = " +t.getMessage());
            }
        });
    }

}
