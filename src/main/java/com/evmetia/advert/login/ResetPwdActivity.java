/*
 * Resets a forgotten password in two steps. Tapping tv_hqyzm checks the phone number and asks the
 * server to send a code, keeping the returned bizId. Tapping btn_cz checks all three fields and
 * calls forgetPwd with that bizId. A successful send starts a CodeCountor thread whose progress
 * reaches the views through handler, and the send time is stored in the countDownTime preferences
 * so onCreate can resume the lockout when the screen is reopened. Both taps share one firstTime
 * debounce field, and a successful reset opens LoginActivity and finishes this screen.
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

@EnableDragToClose
public class ResetPwdActivity extends BaseActivity {
    private TextView tv_hqyzm;
    private EditText et_zh, et_mm, et_yzm;
    private Button btn_cz;
    /**
     * Time in milliseconds of the last accepted tap, shared by the btn_cz and tv_hqyzm listeners,
     * so a tap on either control within interval of a tap on the other is dropped too.
     */
    private long firstTime = 0;
    private long interval = 1000;
    /**
     * Filled only from a successful sendCode reply in this activity instance; the submit handler
     * refuses to call forgetPwd while it is empty.
     */
    private String bizId = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_reset_pwd);
        initView();
        setClick();
        // resume a code countdown that is still running
        SharedPreferences sp = getSharedPreferences("countDownTime", MODE_PRIVATE);
        String nowTime = getTimestamp();
        String lastTime = sp.getString("cdTime", "0");
        // The default "0" makes the difference large on a first launch, so nothing resumes.
        // Example: a stored value of 1000 and a current value of 1020 give length 20, and the
        // countdown restarts at 60 - 20 = 40. A length of 0, or of 60 and above, leaves tv_hqyzm
        // enabled.
        int length = Integer.parseInt(nowTime) - Integer.parseInt(lastTime);
        if (length > 0 && length < 60) {
            tv_hqyzm.setClickable(false);
            tv_hqyzm.setEnabled(false);
            // The handler passed in was created on the main thread, so its handleMessage can
            // update tv_hqyzm while this thread runs separately.
            new Thread(new CodeCountor(handler, 60 - length)).start();
        }
    }
    /**
     * Must run after setContentView, because findViewById searches the layout inflated there.
     */
    private void initView() {
        tv_hqyzm = findViewById(R.id.tv_hqyzm);
        et_zh = findViewById(R.id.et_zh);
        et_mm = findViewById(R.id.et_mm);
        et_yzm = findViewById(R.id.et_yzm);
        btn_cz = findViewById(R.id.btn_cz);
    }

    private void setClick() {
        btn_cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                // Example: with firstTime at 5000, a tap at 5800 is ignored (800 is not above
                // 1000), while a tap at 6100 is accepted and becomes the new firstTime. The
                // initial 0 lets the first tap through.
                if (currentTime - firstTime > interval) {
                    firstTime = currentTime;
                } else {
                    return;
                }
                /*隐藏虚拟键盘*/
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(et_zh.getWindowToken(), 0);
                String phoneNo = getEdit(et_zh);
                String new_pwd = getEdit(et_mm);
                String code   = getEdit(et_yzm);
                // Checks run in a fixed order and stop at the first failure, which shows a
                // message, focuses the offending field and reopens the keyboard. The order is:
                // empty phone, phone not exactly 11 characters, empty password, password under 6
                // characters, empty code, code under 4 characters, and no bizId yet.
                if (TextUtil.isEmpty(phoneNo)) {
                    toast(ResetPwdActivity.this, getResources().getString(R.string.phone_not_empty));
                    et_zh.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et_zh.
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_zh, 0);
                } else if (phoneNo.length() != 11) {
                    toast(ResetPwdActivity.this, getResources().getString(R.string.PhoneNumberError));
                    et_zh.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et_zh.
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_zh, 0);
                } else if (TextUtil.isEmpty(new_pwd)) {
                    toast(ResetPwdActivity.this, getResources().getString(R.string.new_pwd_not_empty));
                    et_mm.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et_mm.
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_mm, 0);
                } else if (new_pwd.length() < 6) {
                    toast(ResetPwdActivity.this, getResources().getString(R.string.pwd_not_le6));
                    et_mm.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et_mm.
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_mm, 0);
                } else if (TextUtil.isEmpty(code)) {
                    toast(ResetPwdActivity.this, getResources().getString(R.string.code_not_empty));
                    et_yzm.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et_yzm.
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_yzm, 0);
                } else if (TextUtil.isNotEmpty(code) && code.length() < 4) {
                    toast(ResetPwdActivity.this, getResources().getString(R.string.code_not_le6));
                    et_yzm.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et_yzm.
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_yzm, 0);
                } else if (TextUtil.isEmpty(bizId)) {
                    toast(ResetPwdActivity.this, getResources().getString(R.string.code_not_true));
                    et_yzm.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et_yzm.
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_yzm, 0);
                } else {
                    // forgetPwd reads the three fields again itself rather than taking these
                    // validated values.
                    forgetPwd();
                }
            }
        });
        tv_hqyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - firstTime > interval) {
                    firstTime = currentTime;
                } else {
                    return;
                }
                String phoneNo = getEdit(et_zh);
                // This path gates on isMobileNumber, while the submit path only checks for exactly
                // 11 characters.
                boolean isPhoneNo = isMobileNumber(phoneNo);
                /*隐藏虚拟键盘*/
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(et_zh.getWindowToken(), 0);
                if (isPhoneNo) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("phone", phoneNo);
                    param.put("type", "3");
                    RetrofitHelper.getInstance().getLoginRegisterData().sendCode(param).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // Retrofit returns a null body for a non-2xx reply, so such a
                                // reply throws here and ends in the catch block's failure toast.
                                // new String decodes the bytes with the platform default charset.
                                String result = new String(response.body().bytes());
                                if (!TextUtil.isEmpty(result)) {
                                    JSONObject obj = new JSONObject(result);
                                    if (obj != null) {
                                        String code = obj.getString("code");
                                        String msg = obj.getString("msg");
                                        Result baseResult = new Result();
                                        baseResult.setCode(code);
                                        baseResult.setMsg(msg);
                                        // checkResult gets the server code and message before this
                                        // callback acts on them itself.
                                        checkResult(baseResult);
                                        if ("200".equals(obj.getString("code"))) {
                                            JSONObject data = obj.getJSONObject("data");
                                            // getJSONObject and getString throw JSONException when
                                            // data or bizId is absent, which also lands in the
                                            // catch block, so the countdown below is not started
                                            // in that case.
                                            if (data != null && TextUtil.isNotEmpty(data.getString("bizId"))) {
                                                bizId = data.getString("bizId");
                                            } else {
                                                bizId = "";
                                            }
                                            tv_hqyzm.setClickable(false);
                                            tv_hqyzm.setEnabled(false);
                                            et_yzm.requestFocus();
                                            et_yzm.setFocusableInTouchMode(true);
                                            et_yzm.setFocusable(true);
                                            // The keyboard request is posted 300 ms later instead
                                            // of being made right after requestFocus.
                                            et_yzm.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    InputMethodManager imm = (InputMethodManager) et_yzm.
                                                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.showSoftInput(et_yzm, 0);
                                                }
                                            }, 300);
                                            // Starts a full-length countdown. The timestamp saved
                                            // next lets onCreate work out how much of it is left
                                            // if the screen is recreated.
                                            new Thread(new CodeCountor(handler)).start();
                                            SharedPreferences.Editor editor = getSharedPreferences("countDownTime", MODE_PRIVATE).edit();
                                            editor.putString("cdTime", getTimestamp());
                                            // commit writes synchronously on this callback's
                                            // thread, which on Android is the main thread for
                                            // enqueue callbacks.
                                            editor.commit();
                                        } else {
                                            // tv_hqyzm stays enabled on a rejected send, so the
                                            // user can retry at once; an empty server message
                                            // shows nothing.
                                            if (TextUtil.isNotEmpty(baseResult.getMsg())) {
                                                toast(ResetPwdActivity.this, baseResult.getMsg());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("appdebug", "Exception = " + e.getMessage());
                                toast(ResetPwdActivity.this, "操作失败");
                            }
                        }
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.d("appdebug", "Throwable.getMessage() = " + t.getMessage());
                            toast(ResetPwdActivity.this, "操作失败");
                        }
                    });
                } else {
                    toast(ResetPwdActivity.this, getResources().getString(R.string.PhoneNumberError));
                    et_zh.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et_zh.
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_zh, 0);
                }
            }
        });
    }

    /**
     * Sends phone, code, bizId and an MD5 digest of the new password, taken from its
     * default-charset bytes, so the plain password is not put into the request map. Only a reply
     * whose code is "200" leaves this screen. Any other code keeps the form with the server's
     * message, and a null body, unparsable JSON or a network failure shows the generic failure
     * toast.
     */
    public void forgetPwd() {
        HashMap<String, String> param = new HashMap<>();
        param.put("phone", getEdit(et_zh));
        param.put("code", getEdit(et_yzm));
        param.put("password", MD5.getMessageDigest(getEdit(et_mm).getBytes()));
        param.put("bizId", bizId);
        RetrofitHelper.getInstance().getLoginRegisterData().forgetPwd(param).enqueue(new Callback<ResponseBody>() {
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
                                if (TextUtil.isNotEmpty(baseResult.getMsg())) {
                                    toast(ResetPwdActivity.this, baseResult.getMsg());
                                }
                                // finish removes this screen from the back stack, so Back from
                                // LoginActivity does not return to the reset form.
                                toActivity(ResetPwdActivity.this, LoginActivity.class);
                                finish();
                            } else {
                                if (TextUtil.isNotEmpty(baseResult.getMsg())) {
                                    toast(ResetPwdActivity.this, baseResult.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("appdebug", "Exception = " + e.getMessage());
                    toast(ResetPwdActivity.this, "操作失败");
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("appdebug", "Throwable.getMessage() = " + t.getMessage());
                toast(ResetPwdActivity.this, "操作失败");
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so it binds to that looper and
     * handleMessage runs there. msg.what is read as the seconds left.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int m = msg.what;
            // 0 ends the countdown: tv_hqyzm is enabled again and shows the retry text. Any other
            // value, such as 42, is shown as a leading space, then 42, then the seconds string.
            if (m == 0) {
                tv_hqyzm.setClickable(true);
                tv_hqyzm.setEnabled(true);
                et_zh.setEnabled(true);
                tv_hqyzm.setText(R.string.takeout_get_code_again);
            } else {
                tv_hqyzm.setText(" " + m + getResources().getString(R.string.pickerview_seconds));
            }
        }
    };
}
