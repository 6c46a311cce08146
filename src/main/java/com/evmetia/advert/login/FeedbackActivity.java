/*
 * Sends a feedback entry: the user picks one of six category chips, types content and optional
 * contact text, then taps the title bar's right text. Each chip tap calls resetFlView to grey out
 * all six, then highlights the tapped chip and stores its label in flType. The submit tap passes a
 * one-second debounce and check, which requires a category and then non-empty content, before
 * toFeedback posts content, type and contact. A "200" reply toasts msg and closes the screen.
 * Other codes toast msg when it is non-empty, and parse errors or network failures show a generic
 * failure toast.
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
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.BackTopBar;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 意见反馈
 */
@EnableDragToClose
public class FeedbackActivity extends BaseActivity {
    private BackTopBar top_bar;
    private TextView titleRight;
    /**
     * tv_1 to tv_6 are the category chips; resetFlView on every chip tap keeps at most one
     * highlighted.
     */
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private TextView tv_6;
    /**
     * et_yj holds the required feedback text; et_lxfs holds contact text that is never validated
     * and is sent even when empty.
     */
    private EditText et_yj;
    private EditText et_lxfs;
    /**
     * Stays empty until a chip is tapped, then holds that chip's exact label, which is sent
     * verbatim as type; check rejects the form while it is empty.
     */
    private String flType = ""; // 选中的分类类型
    /**
     * titleRight must be found before initView runs, because initView attaches the submit listener
     * to it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_feedback);
        mBackButton = (ImageButton) findViewById(R.id.back);
        top_bar = (BackTopBar) findViewById(R.id.top_bar);
        top_bar.hideNullView(true);
        titleRight = (TextView) findViewById(R.id.title_right);
        initView();
    }
    // 防快速点击
    private long firstTime = 0;
    /**
     * Read by the submit listener in initView: taps within 1000 ms of the last accepted one,
     * boundary included, are dropped.
     */
    private long interval = 1000; // 间隔时间（毫秒）
    /**
     * 验证
     */
    private boolean check(){
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before any validation, so it also closes when the form is
        // accepted; it is reopened below only when the content is empty.
        imm.hideSoftInputFromWindow(et_yj.getWindowToken(),0);
        // Category is checked first; with no chip selected, only a toast is shown and the content
        // field is neither examined nor focused.
        if(TextUtil.isEmpty(flType)){
            toast(this, getResources().getString(R.string.not_null_yjfl));
            return false;
        }else{
            // Content is checked only once a category exists; an empty field gets a toast, focus
            // and the keyboard again.
            if(TextUtil.isEmpty(et_yj.getText().toString())){
                toast(this, getResources().getString(R.string.not_null_fknr));
                et_yj.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)et_yj.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_yj,0);
                return false;
            }
        }
        return true;
    }
    /**
     * 提交反馈记录
     */
    private void toFeedback(){
        // Parameters are the raw field texts plus flType; contact may be an empty string.
        HashMap<String,String> hashMap = new HashMap<String,String>();
        hashMap.put("content", et_yj.getText().toString());
        hashMap.put("type", flType);
        hashMap.put("contact", et_lxfs.getText().toString());
        RetrofitHelper.getInstance().getMyData().toFeedback(hashMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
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
                            // Success means the string "200" in code; checkResult sees the Result
                            // first, whatever the code is.
                            if ("200".equals(jsonObject.getString("code"))) {
                                toast(FeedbackActivity.this, strResult.getMsg());
                                // On success the screen closes right after showing the server msg.
                                FeedbackActivity.this.finish();
                            } else {
                                if (TextUtil.isNotEmpty(strResult.getMsg())) {
                                    toast(FeedbackActivity.this, strResult.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Invalid JSON, a missing code or msg key, or an unreadable body all arrive
                    // here and show the generic failure text.
                    Log.d("debugtag","Exception = " +e.getMessage());
                    toast(FeedbackActivity.this, "操作失败");
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                //接口请求失败
                Log.d("debugtag","Throwable.getMessage() = " +t.getMessage());
                // Unlike the real-name screen, transport failures here are also reported with the
                // generic failure toast.
                toast(FeedbackActivity.this, "操作失败");
            }
        });
    }
    /**
     * Finds the chips and inputs, then attaches one listener to the submit text and one to each
     * chip; every chip follows the same reset, highlight and store steps, so a new chip must be
     * added both here and in resetFlView.
     */
    private void initView(){
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        tv_5 = (TextView) findViewById(R.id.tv_5);
        tv_6 = (TextView) findViewById(R.id.tv_6);
        et_yj = (EditText) findViewById(R.id.et_yj);
        et_lxfs = (EditText) findViewById(R.id.et_lxfs);
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                if ((secondTime - firstTime) <= interval) {
                    return;
                }
                // firstTime is stamped before check runs, so a rejected submit still blocks taps
                // for the next second.
                firstTime = secondTime;
                if (check()){
                    // 提交反馈记录
                    toFeedback();
                }
            }
        });
        // Tapping a chip that is already selected resets it and highlights it again, so it stays
        // selected and flType is unchanged.
        tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFlView();
                tv_1.setTextColor(getResources().getColor(R.color.color_blue));
                tv_1.setBackground(getResources().getDrawable(R.drawable.blue_3_corner_bg));
                flType = "收益问题";
            }
        });
        tv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFlView();
                tv_2.setTextColor(getResources().getColor(R.color.color_blue));
                tv_2.setBackground(getResources().getDrawable(R.drawable.blue_3_corner_bg));
                flType = "订单问题";
            }
        });
        tv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFlView();
                tv_3.setTextColor(getResources().getColor(R.color.color_blue));
                tv_3.setBackground(getResources().getDrawable(R.drawable.blue_3_corner_bg));
                flType = "账户问题";
            }
        });
        tv_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFlView();
                tv_4.setTextColor(getResources().getColor(R.color.color_blue));
                tv_4.setBackground(getResources().getDrawable(R.drawable.blue_3_corner_bg));
                // Labels are not mapped to codes; the server receives these exact strings.
                flType = "投诉";
            }
        });
        tv_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFlView();
                tv_5.setTextColor(getResources().getColor(R.color.color_blue));
                tv_5.setBackground(getResources().getDrawable(R.drawable.blue_3_corner_bg));
                flType = "建议";
            }
        });
        tv_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFlView();
                tv_6.setTextColor(getResources().getColor(R.color.color_blue));
                tv_6.setBackground(getResources().getDrawable(R.drawable.blue_3_corner_bg));
                flType = "其他";
            }
        });
    }
    /**
     * Returns all six chips to grey text and grey background but leaves flType untouched, so each
     * caller sets flType right after.
     */
    private void resetFlView(){
        tv_1.setTextColor(getResources().getColor(R.color.color_666666));
        tv_1.setBackground(getResources().getDrawable(R.drawable.grey_3_corner_bg));
        tv_2.setTextColor(getResources().getColor(R.color.color_666666));
        tv_2.setBackground(getResources().getDrawable(R.drawable.grey_3_corner_bg));
        tv_3.setTextColor(getResources().getColor(R.color.color_666666));
        tv_3.setBackground(getResources().getDrawable(R.drawable.grey_3_corner_bg));
        tv_4.setTextColor(getResources().getColor(R.color.color_666666));
        tv_4.setBackground(getResources().getDrawable(R.drawable.grey_3_corner_bg));
        tv_5.setTextColor(getResources().getColor(R.color.color_666666));
        tv_5.setBackground(getResources().getDrawable(R.drawable.grey_3_corner_bg));
        tv_6.setTextColor(getResources().getColor(R.color.color_666666));
        tv_6.setBackground(getResources().getDrawable(R.drawable.grey_3_corner_bg));
    }
}
