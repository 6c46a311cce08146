/*
 * Lets the user give one card to another user: it loads the user's card list, lets one of six rows
 * be picked, requests a verification code for the stored phone and then posts the gift. onCreate
 * binds views and clicks, resumes any code countdown still running from a saved time, and fetches
 * the list with its images. Picking a row sets cardId, a successful code request sets bizId, and
 * the send button checks both plus the typed fields before cardGive posts them. A successful gift
 * clears bizId and the inputs, refreshes the counts through getCardList, and shows a popup whose
 * handler can close the screen.
 */
package com.evmetia.advert.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.login.entity.FuCardEntity;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.CodeCountor;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.ImageLoaderUtil;
import com.evmetia.advert.util.MainApplication;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.ConfimPopup;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 福卡转赠
 */

@EnableDragToClose()
public class CardGiveActivity extends BaseActivity
{
    private TextView titleRight;//发送
    private EditText et_zh;
    private EditText et_userid;
    private EditText et_yzm;
    private TextView tv_hqyzm;//获取验证码

    /**
     * The six views of each group work in parallel: row n shows entry n-1 of fuCardList, and
     * setPic, setData and resetCheck each touch all six by fixed position.
     */
    private RelativeLayout rl_1,rl_2,rl_3,rl_4,rl_5,rl_6;
    private ImageView image_fk1,image_fk2,image_fk3,image_fk4,image_fk5,image_fk6;
    private TextView tv_fk_num1,tv_fk_num2,tv_fk_num3,tv_fk_num4,tv_fk_num5,tv_fk_num6;
    private LinearLayout ll_check1,ll_check2,ll_check3,ll_check4,ll_check5,ll_check6;


    private ConfimPopup confimPopup;
    /**
     * Time of the last accepted tap, shared by the send button and the code button, so a tap on
     * either within interval ms of an accepted tap on the other is dropped as well.
     */
    private long firstTime = 0;
    private long interval = 1000;
    /**
     * Set only from a successful code reply and cleared after a successful gift; while it is empty
     * the send button refuses to go on.
     */
    private String bizId = "";

    /**
     * Filled from the list reply; only the first six entries are ever shown or selectable.
     */
    private ArrayList<FuCardEntity> fuCardList = new ArrayList<FuCardEntity>();

    /**
     * Id of the selected card, or empty when no row is selected; resetCheck empties it.
     */
    private String cardId = "";

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_card_give);

        mBackButton = (ImageButton) findViewById(R.id.back);

        initView();
        setClick();

        // The saved time lets a running countdown survive leaving and reopening the screen.
        SharedPreferences countDownTime = getSharedPreferences("countDownTime", Activity.MODE_PRIVATE);
        //取得系统时间
        String checkTime = getTimestamp();
        //读取上次发送验证码的时间
        String cdTime = countDownTime.getString("cdTime", "0");
        //距上次发送验证码的秒数，未满60秒则继续倒计时
        int yzmTime = Integer.parseInt(checkTime) - Integer.parseInt(cdTime);
        // Example: a saved value of 1000 and a current value of 1042 give 42, so the button stays
        // disabled and the countdown resumes from 18. With nothing saved the default 0 makes the
        // gap large and nothing resumes; a gap of 0 or of 60 and above also resumes nothing.
        if (yzmTime > 0 && yzmTime < 60) {
            tv_hqyzm.setClickable(false);
            tv_hqyzm.setEnabled(false);
            new Thread(new CodeCountor(handler, 60 - yzmTime)).start();
        }

        // true also loads the six images; the refresh after a gift passes false.
        getCardList(true);
    }

    private void initView() {
        et_zh = (EditText) findViewById(R.id.et_zh);
        // Only an 11-character phone is masked and shown, e.g. 12345678901 becomes 123****8901;
        // any other length leaves the field as laid out.
        if(TextUtil.isNotEmpty(User.getUser().getPhone()) && User.getUser().getPhone().length() == 11){
            et_zh.setText(User.getUser().getPhone().substring(0,3)+"****"+User.getUser().getPhone().substring(7,11));
        }
        // The field is display-only; the code request and the gift both use the full phone from
        // User, not this text.
        et_zh.setEnabled(false);

        et_yzm = (EditText) findViewById(R.id.et_yzm);
        et_userid = (EditText) findViewById(R.id.et_userid);
        tv_hqyzm = (TextView) findViewById(R.id.tv_hqyzm);
        titleRight = (TextView) findViewById(R.id.title_right);

        rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
        rl_3 = (RelativeLayout) findViewById(R.id.rl_3);
        rl_4 = (RelativeLayout) findViewById(R.id.rl_4);
        rl_5 = (RelativeLayout) findViewById(R.id.rl_5);
        rl_6 = (RelativeLayout) findViewById(R.id.rl_6);

        image_fk1 = (ImageView) findViewById(R.id.image_fk1);
        image_fk2 = (ImageView) findViewById(R.id.image_fk2);
        image_fk3 = (ImageView) findViewById(R.id.image_fk3);
        image_fk4 = (ImageView) findViewById(R.id.image_fk4);
        image_fk5 = (ImageView) findViewById(R.id.image_fk5);
        image_fk6 = (ImageView) findViewById(R.id.image_fk6);

        tv_fk_num1 = (TextView) findViewById(R.id.tv_fk_num1);
        tv_fk_num2 = (TextView) findViewById(R.id.tv_fk_num2);
        tv_fk_num3 = (TextView) findViewById(R.id.tv_fk_num3);
        tv_fk_num4 = (TextView) findViewById(R.id.tv_fk_num4);
        tv_fk_num5 = (TextView) findViewById(R.id.tv_fk_num5);
        tv_fk_num6 = (TextView) findViewById(R.id.tv_fk_num6);

        ll_check1 = (LinearLayout) findViewById(R.id.ll_check1);
        ll_check2 = (LinearLayout) findViewById(R.id.ll_check2);
        ll_check3 = (LinearLayout) findViewById(R.id.ll_check3);
        ll_check4 = (LinearLayout) findViewById(R.id.ll_check4);
        ll_check5 = (LinearLayout) findViewById(R.id.ll_check5);
        ll_check6 = (LinearLayout) findViewById(R.id.ll_check6);
    }

    private void setPic() {
        // Rows are filled by fixed index 0 to 5, so at least six cards are needed; with fewer the
        // images stay as laid out.
        if(fuCardList != null && fuCardList.size() >= 6){
            ImageLoaderUtil.load(this,fuCardList.get(0).getImg(),R.mipmap.img_fk_default,image_fk1);
            ImageLoaderUtil.load(this,fuCardList.get(1).getImg(),R.mipmap.img_fk_default,image_fk2);
            ImageLoaderUtil.load(this,fuCardList.get(2).getImg(),R.mipmap.img_fk_default,image_fk3);
            ImageLoaderUtil.load(this,fuCardList.get(3).getImg(),R.mipmap.img_fk_default,image_fk4);
            ImageLoaderUtil.load(this,fuCardList.get(4).getImg(),R.mipmap.img_fk_default,image_fk5);
            ImageLoaderUtil.load(this,fuCardList.get(5).getImg(),R.mipmap.img_fk_default,image_fk6);
        }
    }

    /**
     * Writes each row's count and gives each row a tap listener that selects that row's card.
     */
    private void setData() {
        if(fuCardList != null && fuCardList.size() >= 6){
            tv_fk_num1.setText(fuCardList.get(0).getNum());
            tv_fk_num2.setText(fuCardList.get(1).getNum());
            tv_fk_num3.setText(fuCardList.get(2).getNum());
            tv_fk_num4.setText(fuCardList.get(3).getNum());
            tv_fk_num5.setText(fuCardList.get(4).getNum());
            tv_fk_num6.setText(fuCardList.get(5).getNum());

            // Clears any earlier choice so a refreshed list never keeps a cardId or check mark
            // from the old one.
            resetCheck();
            // Each listener reads fuCardList at tap time, not when it was set; getCardList removes
            // these listeners before clearing the list so a tap cannot index a shorter list.
            rl_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetCheck();
                    cardId = fuCardList.get(0).getId();
                    ll_check1.setVisibility(View.VISIBLE);
                }
            });
            rl_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetCheck();
                    cardId = fuCardList.get(1).getId();
                    ll_check2.setVisibility(View.VISIBLE);
                }
            });
            rl_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetCheck();
                    cardId = fuCardList.get(2).getId();
                    ll_check3.setVisibility(View.VISIBLE);
                }
            });
            rl_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetCheck();
                    cardId = fuCardList.get(3).getId();
                    ll_check4.setVisibility(View.VISIBLE);
                }
            });
            rl_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetCheck();
                    cardId = fuCardList.get(4).getId();
                    ll_check5.setVisibility(View.VISIBLE);
                }
            });
            rl_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetCheck();
                    cardId = fuCardList.get(5).getId();
                    ll_check6.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Selection state and all six check marks are cleared together, so at most one mark is visible
     * afterwards and it always matches cardId.
     */
    private void resetCheck(){
        cardId = "";
        ll_check1.setVisibility(View.GONE);
        ll_check2.setVisibility(View.GONE);
        ll_check3.setVisibility(View.GONE);
        ll_check4.setVisibility(View.GONE);
        ll_check5.setVisibility(View.GONE);
        ll_check6.setVisibility(View.GONE);
    }

    private void setClick() {
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                // Example: an accepted tap at 5000 ms and another at 5800 ms differ by 800, which
                // is within 1000, so the second is dropped; a gap of exactly 1000 is dropped too.
                if ((currentTime - firstTime) <= interval) {
                    return;
                } else {
                    firstTime = currentTime;
                }

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first so the toast of any failed check below is not
                // covered.
                imm.hideSoftInputFromWindow(et_zh.getWindowToken(), 0);

                // The checks run in this order: card chosen, code entered, code at least 4
                // characters, code requested (bizId set), receiver id entered. The first check
                // that fails shows its message and stops.
                if(TextUtil.isEmpty(cardId)){
                    toast(CardGiveActivity.this,getResources().getString(R.string.not_null_cardid));
                    return;
                }

                String yzm = getEdit(et_yzm);
                if(TextUtil.isEmpty(yzm)){
                    toast(CardGiveActivity.this,getResources().getString(R.string.code_not_empty));
                    et_yzm.requestFocus();
                    InputMethodManager im = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showSoftInput(et_yzm, 0);
                    return;
                }else if(TextUtil.isNotEmpty(yzm) && yzm.length() < 4){
                    toast(CardGiveActivity.this,getResources().getString(R.string.code_not_le6));
                    et_yzm.requestFocus();
                    InputMethodManager im = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showSoftInput(et_yzm, 0);
                    return;
                }
                // Entering a code by hand is not enough. A successful code request in this screen
                // must have supplied bizId.
                if(TextUtil.isEmpty(bizId)){
                    toast(CardGiveActivity.this,getResources().getString(R.string.code_not_true));
                    et_yzm.requestFocus();
                    InputMethodManager im = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showSoftInput(et_yzm, 0);
                    return;

                }
                // Only emptiness is checked for the receiver id; its format is left to the server.
                if(TextUtil.isEmpty(et_userid.getText().toString())){
                    toast(CardGiveActivity.this, getResources().getString(R.string.not_null_js_userid));
                    et_userid.requestFocus();
                    InputMethodManager im = (InputMethodManager) et_userid.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showSoftInput(et_userid, 0);
                    return;
                }

                cardGive();
            }
        });

        tv_hqyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - firstTime) <= interval) {
                    return;
                } else {
                    firstTime = currentTime;
                }
                // The full stored phone is used, not the masked text shown in the field.
                String phone=User.getUser().getPhone();
                boolean ismobile=isMobileNumber(phone);

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_zh.getWindowToken(), 0);
                if(ismobile) {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("phone", phone);
                    //转赠获取验证码时 type 为 5
                    param.put("type", "5");
                    // The reply is read as raw JSON. On a non-2xx HTTP status Retrofit gives a
                    // null body, so reading it throws and the catch shows 操作失败.
                    RetrofitHelper.getInstance().getLoginRegisterData().sendCode(param).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String str = new String(response.body().bytes());
                                if (!TextUtil.isEmpty(str)) {
                                    JSONObject object = new JSONObject(str);
                                    if (object != null) {
                                        // getString throws if code or msg is missing, which also
                                        // sends the reply to the catch.
                                        String code = object.getString("code");
                                        String text = object.getString("msg");

                                        Result result = new Result();
                                        result.setCode(code);
                                        result.setMsg(text);
                                        // Every parsed reply goes to checkResult before its code
                                        // is tested.
                                        checkResult(result);

                                        if ("200".equals(object.getString("code"))) {
                                            JSONObject objectjson = object.getJSONObject("data");
                                            // JSONObject.getString and getJSONObject throw when
                                            // the key is missing. A 200 reply without data.bizId
                                            // then ends in the catch below, with no countdown and
                                            // no saved time, and shows 操作失败.
                                            if (objectjson != null && TextUtil.isNotEmpty(objectjson.getString("bizId"))) {
                                                bizId = objectjson.getString("bizId");
                                            }else{
                                                bizId = "";
                                            }

                                            // The button stays disabled until the handler receives
                                            // 0, so no second code can be requested during the
                                            // countdown.
                                            tv_hqyzm.setClickable(false);
                                            tv_hqyzm.setEnabled(false);
                                            et_yzm.requestFocus();
                                            et_yzm.setFocusableInTouchMode(true);
                                            et_yzm.setFocusable(true);

                                            // The keyboard is shown after a 300 ms delay, once
                                            // focus has moved to the code field.
                                            et_yzm.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    InputMethodManager im = (InputMethodManager) et_yzm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    im.showSoftInput(et_yzm, 0);
                                                }
                                            }, 300);

                                            // Started without an explicit count, unlike the
                                            // resumed countdown in onCreate, which passes the
                                            // seconds still left.
                                            new Thread(new CodeCountor(handler)).start();

                                            // Saving the send time lets onCreate resume the
                                            // countdown; commit writes it synchronously before the
                                            // callback returns.
                                            SharedPreferences countDownTime = getSharedPreferences("countDownTime", Activity.MODE_PRIVATE);
                                            SharedPreferences.Editor countDownTimeEditor = countDownTime.edit();
                                            //把系统时间存储
                                            countDownTimeEditor.putString("cdTime", getTimestamp());
                                            countDownTimeEditor.commit();
                                        } else {
                                            if (TextUtil.isNotEmpty(result.getMsg())) {
                                                toast(CardGiveActivity.this, result.getMsg());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("leiwei", "Exception = " + e.getMessage());
                                toast(CardGiveActivity.this, "操作失败");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.d("leiwei", "Throwable.getMessage() = " + t.getMessage());
                            toast(CardGiveActivity.this, "操作失败");
                        }
                    });
                }else {
                    toast(CardGiveActivity.this, getResources().getString(R.string.PhoneNumberError));
                    et_zh.requestFocus();
                    InputMethodManager im = (InputMethodManager) et_zh.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showSoftInput(et_zh, 0);
                    return;
                }
            }
        });
    }

    /**
     * isPic decides whether images are reloaded along with counts.
     */
    private void getCardList(final boolean isPic) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("text", "text");
        RetrofitHelper.getInstance().getMyData().getCardList(param).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String str = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(str)) {
                        JSONObject object = new JSONObject(str);
                        if (object != null) {
                            String code = object.getString("code");
                            String text = object.getString("msg");

                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(text);
                            checkResult(result);

                            if ("200".equals(object.getString("code"))) {
                                // The list is cleared only on a 200 reply, together with the
                                // selection and the rows' taps. setData binds the rows again only
                                // for six or more cards; a shorter or empty list leaves the counts
                                // and images unchanged and no row acting on a tap.
                                fuCardList.clear();
                                resetCheck();
                                rl_1.setOnClickListener(null);
                                rl_2.setOnClickListener(null);
                                rl_3.setOnClickListener(null);
                                rl_4.setOnClickListener(null);
                                rl_5.setOnClickListener(null);
                                rl_6.setOnClickListener(null);

                                // getJSONArray throws when data is missing or not an array; the
                                // list and selection have already been cleared by then, so the
                                // rows stay without listeners.
                                JSONArray array = object.getJSONArray("data");
                                if (array != null && array.length() > 0) {
                                    // Entries are converted in server order, so the first six in
                                    // the reply become rows 1 to 6.
                                    fuCardList.addAll(GsonUtil.jsonToBeanList(array, FuCardEntity.class));

                                    setData();
                                    if(isPic){
                                        setPic();
                                    }
                                }
                            } else {
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(CardGiveActivity.this, result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures here are only logged; no message is shown and the rows keep what
                    // they showed.
                    Log.d("leiwei", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("leiwei", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * 福卡转赠
     */
    public void cardGive() {
        // cardId, bizId and both fields were all checked just before this call.
        HashMap<String, String> param = new HashMap<String, String>();
        // cardId comes from the last row tapped, read when the gift is sent.
        param.put("cardId", cardId );
        param.put("userId", getEdit(et_userid));
        param.put("phone", User.getUser().getPhone());
        param.put("code", getEdit(et_yzm));
        param.put("bizId", bizId);
        RetrofitHelper.getInstance().getTaskCenterData().cardGive(param).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String str = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(str)) {
                        JSONObject object = new JSONObject(str);
                        if (object != null) {
                            String code = object.getString("code");
                            String text = object.getString("msg");

                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(text);
                            checkResult(result);

                            if ("200".equals(object.getString("code"))) {
                                // false keeps the images already loaded; the refresh also clears
                                // the selection when its reply is 200.
                                getCardList(false);

                                // Raises a flag on the shared application object, which outlives
                                // this screen.
                                MainApplication.getInstance().setRefreshCardList(true);

                                et_yzm.setText("");
                                et_userid.setText("");

                                // With bizId cleared, another gift needs a new code request first,
                                // even if the countdown has ended.
                                bizId = "";
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    // The server's message is shown when present; otherwise a
                                    // fixed success text is used.
                                    showConfimPopup(result.getMsg());
                                } else {
                                    showConfimPopup("转赠成功！");
                                }
                            } else {
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(CardGiveActivity.this, result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("leiwei", "Exception = " + e.getMessage());
                    toast(CardGiveActivity.this, "操作失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Unlike the code request, a network failure here only logs and shows no message.
                Log.d("leiwei", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * Each call builds a new popup, replaces the field and installs a handler that reacts to three
     * message codes.
     */
    public void showConfimPopup(String alertText) {
        confimPopup = new ConfimPopup(this);
        confimPopup.setAlertText(alertText);
        confimPopup.setLeftButton("返回主页");
        confimPopup.setRightButton("继续转赠");
        confimPopup.setTopPic(R.mipmap.img_confim_top_fk);
        confimPopup.showAtLocation(getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
        confimPopup.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 10100 dismisses the popup and closes this screen; finish runs only if the
                    // popup was still showing.
                    case 10100:
                        if (confimPopup != null && confimPopup.isShowing()) {
                            confimPopup.dismiss();

                            finish();
                        }
                        break;
                    // 10101 and 10102 only dismiss, leaving the screen open for another gift.
                    case 10101:
                        if (confimPopup != null && confimPopup.isShowing()) {
                            confimPopup.dismiss();
                        }
                        break;
                    case 10102:
                        if (confimPopup != null && confimPopup.isShowing()) {
                            confimPopup.dismiss();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Shows each message's what as the seconds left, drawn as a space, the number and a seconds
     * label; a value of 0 ends the countdown instead.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                tv_hqyzm.setClickable(true);
                tv_hqyzm.setEnabled(true);
                // Ending the countdown also enables et_zh, which initView had disabled.
                et_zh.setEnabled(true);
                tv_hqyzm.setText(R.string.takeout_get_code_again);
            } else {
                tv_hqyzm.setText(" "+ msg.what+getResources().getString(R.string.pickerview_seconds));
            }
        }
    };
}
