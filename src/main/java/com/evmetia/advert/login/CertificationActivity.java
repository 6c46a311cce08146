/*
 * Collects two text fields and submits them as cardName and cardNo to the real-name endpoint
 * obtained through RetrofitHelper. A click on the title bar's right text first passes a one-second
 * debounce, then Check; the keyboard is then hidden and toRealName is called. The asynchronous
 * reply is read as JSON with code and msg. Code "200" opens a confirmation popup whose handler
 * either closes the screen or opens WalletActivity, and other codes show msg as a toast. The
 * debounce fields and confimPopup are shared by the click listener, the network callback and the
 * popup handler.
 */
package com.evmetia.advert.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.BackTopBar;
import com.evmetia.advert.view.ConfimPopup;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 实名认证界面
 */
@EnableDragToClose
public class CertificationActivity extends BaseActivity {
    private BackTopBar top_bar;
    private TextView titleRight;
    private EditText et_xm;
    private EditText et_sfz;
    private ConfimPopup confimPopup; // 确认弹框
    /**
     * Binds the views and wires the submit action; mBackButton is an inherited field, so it is
     * assigned here rather than declared in this class.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_certification);
        mBackButton = (ImageButton) findViewById(R.id.back);
        top_bar = (BackTopBar) findViewById(R.id.top_bar);
        top_bar.hideNullView(true);
        titleRight = (TextView) findViewById(R.id.title_right);
        et_xm = (EditText) findViewById(R.id.et_xm);
        et_sfz = (EditText) findViewById(R.id.et_sfz);
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a click is dropped when it comes within interval of the last accepted
                // click, boundary included; e.g. accepted at 5000 ms, a click at 6000 is dropped
                // (1000 <= 1000) and one at 6001 passes.
                long secondTime = System.currentTimeMillis();
                if ((secondTime - firstTime) <= interval) {
                    return;
                }
                // firstTime is stamped before validation, so even a click that fails Check blocks
                // further clicks for one second.
                firstTime = secondTime;
                if (Check()) {
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The window token of et_sfz closes the keyboard for the whole window,
                    // whichever field currently has focus.
                    imm.hideSoftInputFromWindow(et_sfz.getWindowToken(),0);
                    toRealName();
                }
            }
        });
    }
    /**
     * Returns true only when both fields are non-empty; the first empty field gets a toast, focus
     * and the soft keyboard, and the second field is not examined in that call.
     */
    public boolean Check(){
        if(TextUtil.isEmpty(et_xm.getText().toString())){
            toast(this, getResources().getString(R.string.xm_null_shr));
            et_xm.requestFocus();
            InputMethodManager inputManager = (InputMethodManager)et_xm.getContext().getSystemService(INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_xm,0);
            return false;
        }
        if(TextUtil.isEmpty(et_sfz.getText().toString())){
            toast(this, getResources().getString(R.string.sfzh_null_shr));
            et_sfz.requestFocus();
            InputMethodManager inputManager = (InputMethodManager)et_sfz.getContext().getSystemService(INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_sfz,0);
            return false;
        }
        return true;
    }
    /**
     * 实名认证
     */
    public void toRealName(){
        // The raw field texts are sent as they are, without trimming, and no other parameters are
        // added.
        HashMap<String,String> hashMap = new HashMap<String,String>();
        hashMap.put("cardName", et_xm.getText().toString());
        hashMap.put("cardNo", et_sfz.getText().toString());
        // The request runs asynchronously; onResponse handles any HTTP reply, while onFailure
        // receives errors where no usable reply arrived.
        RetrofitHelper.getInstance().getMyData().toRealName(hashMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for non-2xx responses. The resulting exception,
                    // like a missing "code" or "msg" key, falls into the catch below, which logs it
                    // and shows a failure toast.
                    String result = new String(response.body().bytes());
                    if(!TextUtil.isEmpty(result)){
                        JSONObject jsonObject=new JSONObject(result);
                        if (jsonObject!=null) {
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            Result strResult = new Result();
                            strResult.setCode(code);
                            strResult.setMsg(msg);
                            // 验证
                            checkResult(strResult);
                            // Success is decided by the JSON code compared as the string "200",
                            // after checkResult has already seen the same Result; a numeric 200 in
                            // the JSON is also returned as "200" by getString.
                            if ("200".equals(jsonObject.getString("code"))) {
                                // 显示提示弹框
                                showConfimPopup(strResult.getMsg());
                            } else {
                                // A failure code with an empty msg shows nothing to the user.
                                if (TextUtil.isNotEmpty(strResult.getMsg())) {
                                    toast(CertificationActivity.this, strResult.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Invalid JSON or an I/O error while reading the body ends here with the same
                    // generic toast.
                    Log.d("debugtag","Exception = " +e.getMessage());
                    toast(CertificationActivity.this, "操作失败");
                }
            }
            // Only logs the error; unlike the parse-error path, no toast is shown.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                //接口请求失败
                Log.d("debugtag","Throwable.getMessage() = " +t.getMessage());
            }
        });
    }
    /**
     * Creates a new popup on each call and stores it in confimPopup, so the handler below always
     * acts on the latest one; the server msg becomes its alert text.
     */
    public void showConfimPopup(String msg){
        confimPopup = new ConfimPopup(this);
        confimPopup.setAlertText(msg);
        confimPopup.setLeftButton("我知道了");
        confimPopup.setRightButton("查看钱包");
        confimPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // The handler is attached after showAtLocation; every branch acts only while confimPopup
        // is still showing, so a late or repeated message does nothing.
        confimPopup.mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // 左边按钮
                    case 10100:
                        if (confimPopup != null && confimPopup.isShowing()){
                            confimPopup.dismiss();
                            CertificationActivity.this.finish();
                        }
                        break;
                    // 右边按钮
                    case 10101:
                        // Right button: opens WalletActivity, then finishes so going back skips
                        // this screen.
                        if (confimPopup != null && confimPopup.isShowing()){
                            confimPopup.dismiss();
                            // 去钱包界面
                            toActivity(CertificationActivity.this,WalletActivity.class);
                            CertificationActivity.this.finish();
                        }
                        break;
                    // Same effect as the left button: dismiss and finish.
                    case 10102:
                        if (confimPopup != null && confimPopup.isShowing()){
                            confimPopup.dismiss();
                            CertificationActivity.this.finish();
                        }
                        break;
                }
            }
        };
    }
    // 防快速点击
    private long firstTime = 0;
    /**
     * Minimum gap in milliseconds between accepted submit clicks; firstTime starts at 0, so the
     * first click always passes.
     */
    private long interval = 1000; // 间隔时间（毫秒）
}
