/*
 * Lets the user held by User.getUser() replace their phone number in two steps: request a
 * verification code for the current number, then submit that code with a new number. A successful
 * code request stores the returned bizId and a timestamp in the "countDownTime" preferences. It
 * also starts a countdown whose messages drive the handler, which relabels the request button and
 * later re-enables it. onCreate reads that timestamp back, so a countdown begun before the
 * activity was recreated keeps running. Submitting runs Check first, which needs a non-empty
 * bizId, so a code must have been requested successfully in this activity instance before
 * toPhoneUpdate is reached.
 */
package com.evmetia.advert.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.CodeCountor;
import com.evmetia.advert.util.TextUtil;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyPhoneActivity extends BaseActivity {


    /**
     * Shows the current number from User in masked form. It is disabled in initView and enabled
     * again only when the countdown reaches zero, and Check tests only the length of its text.
     */
    private EditText et_zh;
    private EditText et_yzm;
    private EditText et_zh_n;
    private TextView titleRight;
    private TextView tv_hqyzm;
    /**
     * Shared by both click listeners: a tap on either view within interval (1000 ms) of the last
     * accepted tap on either one is ignored.
     */
    private long firstTime = 0;
    private long interval = 1000;
    /**
     * Set from the data of a successful send-code reply and sent back with the update. Check
     * rejects while it is empty, and it is not persisted, so a recreated activity needs a new code
     * request.
     */
    private String bizId="";

    /**
     * Created with the activity on the main thread, so its messages are handled there and may
     * touch views. msg.what is read as the seconds left: a non-zero value only relabels the
     * button, for example 42 gives " 42" plus the seconds string, while zero restores the button
     * and re-enables et_zh.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int seconds = msg.what;
            if (seconds == 0) {
                tv_hqyzm.setClickable(true);
                tv_hqyzm.setEnabled(true);
                et_zh.setEnabled(true);
                tv_hqyzm.setText(R.string.takeout_get_code_again);
            } else {
                tv_hqyzm.setText(" " + seconds + ModifyPhoneActivity.this.getResources().getString(R.string.pickerview_seconds));
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_modify_phone);
        mBackButton=(ImageButton) findViewById(R.id.back);
        initView();
        //读取验证码倒计时
        SharedPreferences countDownTime= getSharedPreferences("countDownTime", MODE_PRIVATE);
        //取当前时间
        String curTimeStamp = getTimestamp();
        //读取时间戳
        String cdTimeStamp = countDownTime.getString("cdTime", "0");
        // Elapsed time since the last successful code request, in whatever units getTimestamp
        // returns. With no stored stamp the default "0" makes the difference as large as the
        // current stamp, so no countdown resumes. Example: stored 1000 and now 1030 give 30, so
        // the button is disabled and the counter starts with 30 left.
        int time = Integer.parseInt(curTimeStamp) - Integer.parseInt(cdTimeStamp);
        // Only a difference strictly between 0 and 60 resumes the countdown; a stamp from the
        // future, or one 60 or more old, leaves the button enabled.
        if(time > 0 && time < 60){
            //禁用获取验证码按钮
            tv_hqyzm.setClickable(false);
            tv_hqyzm.setEnabled(false);
            //计时器开始
            Thread thread = new Thread(new CodeCountor(handler,60 - time));
            thread.start();
        }
    }


    private void initView() {
        et_zh = (EditText) findViewById(R.id.et_zh);
        // Masking needs exactly 11 characters. For example 12345678901 becomes 123****8901, still
        // 11 characters, so Check's length test passes. Any other length leaves the field empty,
        // and Check stops at the empty-field message.
        if (TextUtil.isNotEmpty(User.getUser().getPhone())&&User.getUser().getPhone().length()==11){
            et_zh.setText(User.getUser().getPhone().substring(0,3)+"****"+User.getUser().getPhone().substring(7,11));
        }
        et_zh.setEnabled(false);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        et_zh_n = (EditText) findViewById(R.id.et_zh_n);
        titleRight=(TextView) findViewById(R.id.title_right);
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                // Debounce against firstTime; the early return drops the tap without any feedback.
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                    // Check shows its own message and focuses the failing field, so toPhoneUpdate
                    // runs only after every check passes.
                    if (Check()){
                        toPhoneUpdate();
                    }
                } else {
                    return;
                }
            }
        });
        tv_hqyzm = (TextView) findViewById(R.id.tv_hqyzm);
        //获取验证码
        tv_hqyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                    //发送验证码
                    String phone = User.getUser().getPhone();
                    boolean isPhone = isMobileNumber(phone);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    //隐藏虚拟键盘
                    imm.hideSoftInputFromWindow(et_zh.getWindowToken(), 0);
                    if (isPhone) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("phone", phone);
                        map.put("type", "4");
                        Call<ResponseBody> call = RetrofitHelper.getInstance().getLoginRegisterData().sendCode(map);
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    // On a non-2xx reply, body() is null, so this throws; the
                                    // catch below logs it and shows a failure toast.
                                    String  result = new String(response.body().bytes());
                                    if (!TextUtil.isEmpty(result)) {
                                        JSONObject json = new JSONObject(result);
                                        if (json != null) {
                                            String code = json.getString("code");
                                            String msg = json.getString("msg");
                                            Result res = new Result();
                                            res.setCode(code);
                                            res.setMsg(msg);
                                            // checkResult receives every parsed reply before its
                                            // code is tested; a non-200 code then only shows the
                                            // server msg, if it has one.
                                            checkResult(res);
                                            // Only code "200" starts the countdown. A missing code
                                            // or msg key throws from getString and ends in the
                                            // catch's failure toast.
                                            if ("200".equals(json.getString("code"))) {
                                                JSONObject data = json.getJSONObject("data");
                                                if (data != null) {
                                                    // getString throws if bizId is absent, and the catch
                                                    // shows a failure toast. bizId then keeps its previous value.
                                                    if (TextUtil.isNotEmpty(data.getString("bizId"))){
                                                        bizId =data.getString("bizId");
                                                    }else{
                                                        bizId ="";
                                                    }
                                                    //发送成功,验证码输入框获取焦点
                                                    //禁用获取验证码按钮
                                                    tv_hqyzm.setClickable(false);
                                                    tv_hqyzm.setEnabled(false);
                                                    //设置验证码输入框获取焦点
                                                    et_yzm.requestFocus();                       // 获取焦点
                                                    et_yzm.setFocusableInTouchMode(true);         // 点击屏幕是否获取焦点，true能,false否
                                                    et_yzm.setFocusable(true);
                                                    //弹出虚拟键盘
                                                    et_yzm.postDelayed(new Runnable() {
                                                        public void run() {
                                                            InputMethodManager inputManager = (InputMethodManager) et_yzm.getContext().getSystemService(
                                                                    INPUT_METHOD_SERVICE);
                                                            inputManager.showSoftInput(et_yzm, 0);
                                                        }
                                                    }, 300);
                                                    // A fresh request uses the one-argument CodeCountor
                                                    // constructor, while onCreate passes the remaining
                                                    // count when it resumes a countdown.
                                                    Thread thread = new Thread(new CodeCountor(handler));
                                                    thread.start();
                                                    SharedPreferences countDownTime= getSharedPreferences("countDownTime", MODE_PRIVATE);
                                                    SharedPreferences.Editor countDown= countDownTime.edit();
                                                    //保存当前时间
                                                    countDown.putString("cdTime",getTimestamp());
                                                    countDown.commit();
                                                }
                                            } else {
                                                if (TextUtil.isNotEmpty(res.getMsg())) {
                                                    toast(ModifyPhoneActivity.this, res.getMsg());
                                                }
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    Log.d("appdebug", "Exception = " + e.getMessage());
                                    toast(ModifyPhoneActivity.this, "操作失败");
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Log.d("appdebug", "Throwable.getMessage() = " + t.getMessage());
                                toast(ModifyPhoneActivity.this, "操作失败");
                            }
                        });
                    } else {
                        toast(ModifyPhoneActivity.this, ModifyPhoneActivity.this.getResources().getString(R.string.PhoneNumberError));
                        et_zh.requestFocus();
                        //弹出虚拟键盘
                        InputMethodManager inputManager = (InputMethodManager) et_zh.getContext().getSystemService(
					            INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et_zh, 0);
                    }
                } else {
                    return;
                }

            }
        });
    }





    /**
     * Validates the form in a fixed order and stops at the first failure: et_zh must be non-empty
     * and 11 characters, then the code non-empty and at least 4 characters, then et_zh_n non-empty
     * and 11 characters, then bizId non-empty. Each failure shows its message, focuses the field
     * and opens the keyboard. Returns true only when all checks pass. Example: code "123" fails
     * with code_not_le6 even when the new number is valid.
     */
    public boolean Check(){
        // The keyboard is hidden first so that only the failing field, if any, reopens it.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_zh.getWindowToken(),0);
        if (TextUtil.isEmpty(et_zh.getText().toString())) {
            toast(ModifyPhoneActivity.this, getResources().getString(R.string.not_null_lxfs));
            et_zh.requestFocus();
            //弹出虚拟键盘
            InputMethodManager inputManager = (InputMethodManager) et_zh.getContext().getSystemService(
                    INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_zh, 0);
            return false;
        }else if(et_zh.getText().toString().length()!=11){
            toast(ModifyPhoneActivity.this, getResources().getString(R.string.PhoneNumberError));
            et_zh.requestFocus();
            //弹出虚拟键盘
            InputMethodManager inputManager = (InputMethodManager) et_zh.getContext().getSystemService(
                    INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_zh, 0);
            return  false;
        }
        String code = getEdit(et_yzm);
        if (TextUtil.isEmpty(code)) {
            toast(ModifyPhoneActivity.this, getResources().getString(R.string.code_not_empty));
            et_yzm.requestFocus();
            //弹出虚拟键盘
            InputMethodManager inputManager = (InputMethodManager) et_yzm.getContext().getSystemService(
                    INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_yzm, 0);
            return false;
        } else {
            if (TextUtil.isNotEmpty(code) && code.length() < 4) {
                toast(ModifyPhoneActivity.this, getResources().getString(R.string.code_not_le6));
                et_yzm.requestFocus();
                //弹出虚拟键盘
                InputMethodManager inputManager = (InputMethodManager) et_yzm.getContext().getSystemService(
                        INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_yzm, 0);
                return false;
            }
        }
        if (TextUtil.isEmpty(et_zh_n.getText().toString())) {
            toast(ModifyPhoneActivity.this, getResources().getString(R.string.not_null_lxfs));
            et_zh_n.requestFocus();
            //弹出虚拟键盘
            InputMethodManager inputManager = (InputMethodManager) et_zh_n.getContext().getSystemService(
                    INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_zh_n, 0);
            return false;
        }  else if(et_zh_n.getText().toString().length()!=11){
            toast(ModifyPhoneActivity.this, getResources().getString(R.string.PhoneNumberError));
            et_zh_n.requestFocus();
            //弹出虚拟键盘
            InputMethodManager inputManager = (InputMethodManager) et_zh_n.getContext().getSystemService(
                    INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_zh_n, 0);
            return  false;
        } if (TextUtil.isEmpty(bizId)){
            toast(ModifyPhoneActivity.this, getResources().getString(R.string.code_not_true));
            et_yzm.requestFocus();
            //弹出虚拟键盘
            InputMethodManager inputManager = (InputMethodManager) et_yzm.getContext().getSystemService(
                    INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_yzm, 0);
            return  false;
        }
        return  true;
    }



    /**
     * Sends the unmasked number from User, the typed code, the new number and bizId to the update
     * endpoint. Both the 200 branch and the other branch only toast the server's msg when present.
     * Nothing in the activity changes, including User's phone, and the screen stays open. A
     * missing body or key lands in the catch, and a transport failure lands in onFailure; both
     * show the same failure toast.
     */
    public  void toPhoneUpdate(){
        String phone = User.getUser().getPhone();
        String code = getEdit(et_yzm);
        String newPhone = getEdit(et_zh_n);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phone",phone);
        map.put("code", code);
        map.put("newPhone", newPhone);
        map.put("bizId", bizId);
        Call<ResponseBody> call = RetrofitHelper.getInstance().getMyData().toPhoneUpdate(map);
        call.enqueue(new Callback<ResponseBody>(){
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String  result = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        if (json != null) {
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            Result res = new Result();
                            res.setCode(code);
                            res.setMsg(msg);
                            checkResult(res);
                            if ("200".equals(json.getString("code"))) {
                                if (TextUtil.isNotEmpty(res.getMsg())){
                                    toast(ModifyPhoneActivity.this, res.getMsg());
                                }

                            } else {
                                if (TextUtil.isNotEmpty(res.getMsg())) {
                                    toast(ModifyPhoneActivity.this, res.getMsg());
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    Log.d("appdebug", "Exception = " + e.getMessage());
                    toast(ModifyPhoneActivity.this, "操作失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("appdebug", "Throwable.getMessage() = " +  t.getMessage());
                toast(ModifyPhoneActivity.this, "操作失败");
            }
        });
    }

}
