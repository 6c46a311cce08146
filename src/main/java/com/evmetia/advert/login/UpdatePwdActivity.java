/*
 * Lets the user change their password. A title-bar click is debounced, then the three fields are
 * checked on the device. Only when every check passes does updatePwd send the old and new
 * passwords, each passed through MD5.getMessageDigest. The reply is parsed as JSON with code and
 * msg keys, handed to checkResult and shown as a toast. A network failure or parse error shows a
 * fixed failure toast instead.
 */
package com.evmetia.advert.login;

import android.content.Context;
import android.os.Bundle;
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
import com.evmetia.advert.retrofit.RetrofitHelper;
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
 * 修改密码
 *
 */
@EnableDragToClose
public class UpdatePwdActivity extends BaseActivity {

    /**
     * Inputs for the old password, new password and confirmation, bound in initView; updatePwd
     * reads the first two again rather than receiving the values checked in the click handler.
     */
    private EditText et_mm_o;
    private EditText et_mm_n;
    private EditText et_mm_n_2;
    private TextView titleRight;
    /**
     * Starts at 0, so the first click always passes the gap check, because the current time in
     * milliseconds is far larger than interval.
     */
    private long firstTime = 0;  //按钮连点
    private long interval = 1000;   //连点的间隔时间

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_update_pwd);
        // Assigned before initView so the inherited mBackButton field refers to this layout's back
        // button.
        mBackButton = (ImageButton) findViewById(R.id.back);
        initView();
        setClick();
    }

    private void initView() {
        et_mm_o = (EditText) findViewById(R.id.et_mm_o);
        et_mm_n = (EditText) findViewById(R.id.et_mm_n);
        et_mm_n_2 = (EditText) findViewById(R.id.et_mm_n_2);
        titleRight = (TextView) findViewById(R.id.title_right);
    }

    private void setClick() {

        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With interval 1000, a click at 5000 ms is accepted and stored, one at 5600 ms is
                // dropped (gap 600) and one at 6100 ms is accepted (gap 1100); a dropped click
                // leaves firstTime alone, so the gap is measured from the last accepted click.
                long currentTime = System.currentTimeMillis();
                if (currentTime - firstTime > interval) {  //点击间隔大于1秒可以点击
                    firstTime = currentTime;
                } else {
                    return;
                }
                // Hides the keyboard before validating; a failing check below shows it again on
                // the field that failed.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_mm_o.getWindowToken(), 0);
                String oPwd = getEdit(et_mm_o);
                String nPwd = getEdit(et_mm_n);
                String nPwd2 = getEdit(et_mm_n_2);

                // Checks stop at the first failure, in this order: old password present, new
                // password present and at least 6 characters, confirmation present and at least 6
                // characters, then confirmation equal to the new password. Each failure toasts a
                // message, focuses that field and shows the keyboard for it.
                if (TextUtil.isEmpty(oPwd)) {
                    toast(UpdatePwdActivity.this, getResources().getString(R.string.old_pwd_not_empty));
                    et_mm_o.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_mm_o.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_mm_o, 0);
                    return;
                }
                if (TextUtil.isEmpty(nPwd)) {
                    toast(UpdatePwdActivity.this, getResources().getString(R.string.new_pwd_not_empty));
                    et_mm_n.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_mm_n.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_mm_n, 0);
                    return;
                }
                if(nPwd.length()<6){
                    toast(UpdatePwdActivity.this, getResources().getString(R.string.pwd_not_le6));
                    et_mm_n.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_mm_n.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_mm_n, 0);
                    return;
                }
                if (TextUtil.isEmpty(nPwd2)) {
                    toast(UpdatePwdActivity.this, getResources().getString(R.string.new_pwd_not_empty));
                    et_mm_n_2.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_mm_n_2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_mm_n_2, 0);
                    return;
                }
                if(nPwd2.length()<6){
                    toast(UpdatePwdActivity.this, getResources().getString(R.string.pwd_not_le6));
                    et_mm_n_2.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_mm_n_2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_mm_n_2, 0);
                    return;
                }
                // Compared with equals, so the match is exact and case-sensitive; abc123 and
                // ABC123 are rejected.
                if(!nPwd2.equals(nPwd)){
                    toast(UpdatePwdActivity.this, getResources().getString(R.string.pwd_and_pwd2_not_same));
                    et_mm_n_2.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_mm_n_2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_mm_n_2, 0);
                    return;
                }
                updatePwd();
            }
        });
    }

    /**
     * enqueue sends the request asynchronously, so the click handler returns at once and the
     * result arrives later in onResponse or onFailure.
     */
    public void updatePwd() {
        HashMap<String, String> map = new HashMap<>();
        // The server receives MD5.getMessageDigest of each string's bytes, not the typed text;
        // getBytes uses the platform default charset.
        map.put("oldPassword", MD5.getMessageDigest(getEdit(et_mm_o).getBytes()));
        map.put("password", MD5.getMessageDigest(getEdit(et_mm_n).getBytes()));

        RetrofitHelper
                .getInstance()
                .getLoginRegisterData()
                .updatePwd(map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // For an unsuccessful HTTP status Retrofit leaves body() null, so this
                            // throws and the catch shows the failure toast; a missing code or msg
                            // key makes getString throw with the same result.
                            String string =new String( response.body().bytes());
                            if (!TextUtil.isEmpty(string)) {
                                JSONObject jsonObject = new JSONObject(string);
                                if (jsonObject != null) {
                                    String code = jsonObject.getString("code");
                                    String msg = jsonObject.getString("msg");
                                    Result result = new Result();
                                    result.setCode(code);
                                    result.setMsg(msg);

                                    checkResult(result);

                                    // Both branches toast the server's msg when it is non-empty,
                                    // so the text shown comes from the server whatever the code;
                                    // an empty msg shows nothing.
                                    if ("200".equals(jsonObject.getString("code"))) {
                                        if (TextUtil.isNotEmpty(result.getMsg())) {
                                            toast(UpdatePwdActivity.this, result.getMsg());
                                        }
                                    } else {
                                        if (TextUtil.isNotEmpty(result.getMsg())) {
                                            toast(UpdatePwdActivity.this,result.getMsg());
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.d("AppDebug", "Exception = " + e.getMessage());
                            toast(UpdatePwdActivity.this, "操作失败");
                        }
                    }

                    // Called for transport errors such as no connection or a timeout; nothing is
                    // retried.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.d("AppDebug", "Throwable.getMessage() = " + t.getMessage());
                        toast(UpdatePwdActivity.this, "操作失败");
                    }
                });

    }

}
