/*
 * Settings screen whose five CommonItemOther rows open an agreement page, an about page built from
 * RetrofitHelper.BASE_URL, the password change screen, a version check and a logout confirmation.
 * All rows share one firstTime debounce, so two taps on any rows within one second count once. The
 * version check first obtains storage permissions, directly or through onRequestPermissionsResult,
 * and then sets isOpenUpdate, after which the Back key is swallowed. Logout goes through a
 * PromptPopup whose handler calls loginOut. loginOut returns to LoginActivity on success, an
 * unreadable reply or a network failure, and stays with the server's message for any other code.
 */
package com.evmetia.advert.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.CommonUtil;
import com.evmetia.advert.util.PromptPopup;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.util.UpdateManager;
import com.evmetia.advert.view.CommonItemOther;
import com.evmetia.advert.view.JsBridgeWebViewActivity;
import com.evmetia.advert.view.WebViewActivity;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EnableDragToClose
public class SetActivity extends BaseActivity {
    private CommonItemOther cio_xyjsm,cio_gywm,cio_bbgx,cio_xgmm,cio_tcdl;
    private PromptPopup confimPopup;
    /**
     * One timestamp guards all five row listeners, so a tap on a second row within interval
     * milliseconds of the first is ignored.
     */
    private long firstTime = 0;
    private long interval = 1000;
    /**
     * Only ever set to true in this class, just before an UpdateManager check starts; onKeyDown
     * reads it.
     */
    public boolean  isOpenUpdate = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set);

        mBackButton =  findViewById(R.id.back);
        cio_xyjsm = findViewById(R.id.cio_xyjsm);
        cio_gywm = findViewById(R.id.cio_gywm);
        cio_bbgx = findViewById(R.id.cio_bbgx);
        // The version from User.getUser() is shown with a V prefix, e.g. 1.2.0 becomes V1.2.0.
        cio_bbgx.setTagText("V"+ User.getUser().getVersion());
        cio_xgmm = findViewById(R.id.cio_xgmm);
        cio_tcdl  = findViewById(R.id.cio_tcdl);
        cio_tcdl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - firstTime > interval) {
                    firstTime = currentTime;
                } else {
                    return;
                }
                showReturnDialog();
            }
        });

        cio_xyjsm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - firstTime > interval) {
                    firstTime = currentTime;
                } else {
                    return;
                }
                Intent intent = new Intent(SetActivity.this, WebViewActivity.class);
                intent.putExtra("type", "declaration");
                intent.putExtra("title", "协议与声明");
                // The agreement page receives a fixed type, title and URL as extras for
                // WebViewActivity.
                intent.putExtra("weburl", "http://www.baidu.com");
                startActivity(intent);
                CommonUtil.startActivityAnim(SetActivity.this);
            }
        });
        cio_gywm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - firstTime > interval) {
                    firstTime = currentTime;
                } else {
                    return;
                }
                Intent intent = new Intent(SetActivity.this, JsBridgeWebViewActivity.class);
                // The about URL is BASE_URL plus page/about, so it follows whichever server
                // RetrofitHelper targets. It opens in JsBridgeWebViewActivity rather than
                // WebViewActivity.
                intent.putExtra("weburl", RetrofitHelper.BASE_URL + "page/about");
                intent.putExtra("title", "关于我们");
                startActivity(intent);
                CommonUtil.startActivityAnim(SetActivity.this);
            }
        });

        cio_xgmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - firstTime > interval) {
                    firstTime = currentTime;
                } else {
                    return;
                }
                toActivity(SetActivity.this, UpdatePwdActivity.class);
            }
        });

        cio_bbgx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - firstTime > interval) {
                    firstTime = currentTime;
                } else {
                    return;
                }
                checkStoragePermission();
            }
        });
    }

    /**
     * Builds a new PromptPopup on every call and shows it centred over the decor view. Its button
     * results arrive as messages on mHandler.
     */
    public void showReturnDialog() {
        confimPopup = new PromptPopup(this);
        confimPopup.setAlertText("确定退出登录？");
        confimPopup.setLeftButton("取消");
        confimPopup.setRightButton("确定");
        confimPopup.showAtLocation (getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // mHandler is assigned after the popup is shown. Because this Handler is created on the
        // main thread, handleMessage runs there.
        confimPopup.mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // left button (cancel)
                    case 10100:
                        if (confimPopup!=null&&confimPopup.isShowing()) {
                            confimPopup.dismiss();
                        }
                        break;
                    // right button (confirm)
                    case 10101:
                        // loginOut runs only while the popup is still showing, so a confirm
                        // message arriving after dismissal does nothing.
                        if (confimPopup!=null&&confimPopup.isShowing()) {
                            confimPopup.dismiss();
                            loginOut();
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Sends a single text=text parameter to userLogout. A "200" reply, an exception while reading
     * the reply and a network failure all open LoginActivity and finish this screen. Any other
     * code keeps the settings screen and shows the server message if it has one.
     */
    private void loginOut() {
        HashMap<String, String> param = new HashMap<>();
        param.put("text", "text");
        RetrofitHelper.getInstance().getLoginRegisterData().userLogout(param).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(result)) {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null) {
                            String code = obj.getString("code");
                            String msg = obj.getString("msg");
                            Result baseResult = new Result();
                            baseResult.setCode(code);
                            baseResult.setMsg(msg);
                            checkResult(baseResult);
                            if ("200".equals(obj.getString("code"))) {
                                Intent intent = new Intent(SetActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                if (TextUtil.isNotEmpty(baseResult.getMsg())) {
                                    toast(SetActivity.this, baseResult.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("appdebug", "Exception = " + e.getMessage());
                    Intent intent = new Intent(SetActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("appdebug", "Throwable.getMessage() = " + t.getMessage());
                Intent intent = new Intent(SetActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    public  void toast() {
        toast(this, "已是最新版本！");
    }


    /**
     * Both storage permissions must be granted before UpdateManager.checkUpdateHasToast runs. Each
     * path that reaches it sets isOpenUpdate first.
     */
    private void checkStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // If either permission is missing, both are requested together, and the answer arrives
            // in onRequestPermissionsResult with request code 1.
            if ( checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED|| checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            } else {
                isOpenUpdate = true;
                UpdateManager updateManager = new  UpdateManager(this);
                updateManager.checkUpdateHasToast();
            }
        }else{
            isOpenUpdate = true;
            UpdateManager updateManager = new  UpdateManager(this);
            updateManager.checkUpdateHasToast();
        }
    }

    // back key is swallowed once an update check has started
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys, and Back before any update check has started, get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isOpenUpdate ) {
            Log.d("appdebug",""+isOpenUpdate);
            return  true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches checkStoragePermission. An empty grantResults, which Android
        // delivers when the request is interrupted, is ignored without any message.
        if (requestCode==1&&grantResults.length>0){
            boolean isAllowPermission = true;
            // A single denial is enough to refuse: for example, results of granted and denied
            // leave isAllowPermission false.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isAllowPermission= false;
                }
            }
            if (isAllowPermission) {
                isOpenUpdate = true;
                UpdateManager updateManager = new  UpdateManager(this);
                updateManager.checkUpdateHasToast();
            }else{
                // No update check starts and isOpenUpdate stays unchanged, so Back keeps working.
                toast(this, "请在设置中开启文件读写权限！");
            }
        }
    }

}
