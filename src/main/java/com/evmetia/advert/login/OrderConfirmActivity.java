/*
 * Shows an exchange order for one item built from the intent extras and submits it for 福币.
 * onResume fetches the saved address each time the screen returns, including after
 * EditAddressActivity, and sets isHasAddress. That flag decides whether the commit button submits
 * the order or sends the user to add an address. A successful exchange opens a popup whose handler
 * either closes the screen or opens OrderListActivity and then closes it. Both clickable views
 * share one firstTime, so taps are debounced across them.
 */
package com.evmetia.advert.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.login.address.EditAddressActivity;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.ImageLoaderUtil;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.ConfimPopup;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderConfirmActivity extends BaseActivity {
    private LinearLayout ll_address_add;
    private LinearLayout ll_address;
    private TextView tv_ads_name;
    private TextView tv_ads_phone;
    private TextView tv_ads_content;
    private TextView tv_goods_name;
    private TextView tv_goods_price;
    private TextView tv_goods_num;
    private ImageView goods_pic;
    private EditText et_ddbz;
    private TextView order_price;
    private TextView order_commit;
    /**
     * Shared by both click listeners: a tap on either view within interval (1000 ms) of the last
     * accepted tap on either one is ignored.
     */
    private long firstTime = 0;
    private long interval = 1000;
    /**
     * These defaults are replaced in onCreate by intent extras, and getStringExtra returns null
     * for a missing extra. num and goodsPrice must be integer text for the total to be computed.
     */
    private String num="";// 商品数量
    private String goodsId="";
    private String goodsPic="";//商品图片
    private String goodsName="";//商品名称
    private String goodsPrice="";//商品福币
    private ConfimPopup confimPopup;

    /**
     * Set true only by initAddressInfo, when a reply has a non-empty address, and never set back
     * to false. Once an address is seen, commit submits for the rest of this activity's life.
     */
    private boolean isHasAddress=false;//是否设置地址了

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_confirm);
        mBackButton=(ImageButton) findViewById(R.id.back);
        num = getIntent().getStringExtra("num");
        goodsId=getIntent().getStringExtra("goodsId");
        goodsPic=getIntent().getStringExtra("goodsPic");
        goodsName=getIntent().getStringExtra("goodsName");
        goodsPrice=getIntent().getStringExtra("goodsPrice");
        initView();
    }

    private void initView() {
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_address_add = (LinearLayout) findViewById(R.id.ll_address_add);
        ll_address_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                    toActivity(OrderConfirmActivity.this, EditAddressActivity.class);
                } else {
                    return;
                }
            }
        });
        tv_ads_name = (TextView) findViewById(R.id.tv_ads_name);
        tv_ads_phone = (TextView) findViewById(R.id.tv_ads_phone);
        tv_ads_content = (TextView) findViewById(R.id.tv_ads_content);
        tv_goods_name= (TextView) findViewById(R.id.tv_goods_name);
        tv_goods_price= (TextView) findViewById(R.id.tv_goods_price);
        tv_goods_num= (TextView) findViewById(R.id.tv_goods_num);
        goods_pic= (ImageView) findViewById(R.id.goods_pic);
        tv_goods_name.setText(goodsName);
        tv_goods_price.setText(goodsPrice+"福币");
        tv_goods_num.setText("兑换数量 × "+num);
        ImageLoaderUtil.load(this, goodsPic, R.mipmap.img_goods_default, goods_pic);
        et_ddbz = (EditText) findViewById(R.id.et_ddbz);
        order_price=(TextView) findViewById(R.id.order_price);
        // The total is num times goodsPrice; for example "3" and "150" give 450福币. Non-numeric
        // text throws NumberFormatException out of onCreate, and if either value is empty the
        // total keeps the layout's text.
        if (TextUtil.isNotEmpty(num)&&TextUtil.isNotEmpty(goodsPrice)){
            int price=Integer.parseInt(num)*Integer.parseInt(goodsPrice);
            order_price.setText(price+"福币");
        }
        order_commit=(TextView) findViewById(R.id.order_commit);
        order_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                    // isHasAddress reflects the address replies so far. Before the first reply
                    // arrives it is false, so an early tap goes to EditAddressActivity instead of
                    // submitting.
                    if (isHasAddress){
                        toGoodsExchange();
                    }else{

                        toast(OrderConfirmActivity.this,"请完善收货地址！");

                        toActivity(OrderConfirmActivity.this, EditAddressActivity.class);
                    }

                } else {
                    return;
                }

            }
        });
    }

    /**
     * Builds a new popup on each call, shows it centred over the window, then attaches the handler
     * for its buttons. Each case acts only while the popup is still showing, so a further message
     * after dismiss does nothing. Left and cancel both just close this screen; right opens
     * OrderListActivity before finish.
     */
    public void showConfimPopup(String alertText) {
        confimPopup = new ConfimPopup(this);
        confimPopup.setAlertText(alertText);
        confimPopup.setLeftButton("继续兑换");
        confimPopup.setRightButton("查看订单");

        confimPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // 10100: 左按钮, 10101: 右按钮, 10102: 取消
        confimPopup.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10100:
                        if (confimPopup != null && confimPopup.isShowing()) {
                            confimPopup.dismiss();
                            finish();
                        }
                        break;
                    case 10101:
                        if (confimPopup != null && confimPopup.isShowing()) {
                            confimPopup.dismiss();
                            toActivity(OrderConfirmActivity.this, OrderListActivity.class);
                            finish();
                        }
                        break;

                    case 10102:
                        if (confimPopup != null && confimPopup.isShowing()) {
                            confimPopup.dismiss();
                            finish();
                        }
                        break;
                }
            }
        };

    }
    /**
     * Posts goodsId, num and the remark text as typed; no address is sent with it. On code 200 the
     * popup shows the server msg, or a default success text when msg is empty. Other codes show
     * msg in a short Toast. A missing body or key, or a transport failure, shows the failure
     * toast.
     */
    public void toGoodsExchange(){
        HashMap<String, String> req_map = new HashMap<String, String>();
        req_map.put("goodsId", goodsId);// 商品id
        req_map.put("num", num);// 购买物品数量
        req_map.put("remarks", et_ddbz.getText().toString());// 物品订单备注
        Call<ResponseBody> call = RetrofitHelper.getInstance().getIntegralShopCenter().
                toGoodsExchange(req_map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = new String(response.body().bytes());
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
                                if (TextUtil.isNotEmpty(res.getMsg())) {
                                    showConfimPopup(res.getMsg());
                                }else{
                                    showConfimPopup("恭喜，兑换成功！");
                                }
                            } else {
                                if (TextUtil.isNotEmpty(res.getMsg())) {
                                    Toast.makeText(OrderConfirmActivity.this, res.getMsg(), Toast.LENGTH_SHORT ).show();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("appdebug", "Exception = " + e.getMessage());
                    toast(OrderConfirmActivity.this, "操作失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("appdebug", "Throwable.getMessage() = " +  t.getMessage());
                toast(OrderConfirmActivity.this, "操作失败");
            }
        });
    }
    /**
     * Fetches the saved address and fills the address views. The request carries only the fixed
     * pair "text" to "text". Errors are only logged, so on failure the views keep their previous
     * state and no toast appears.
     */
    public void initAddressInfo(){
        HashMap<String, String> req_map = new HashMap<String, String>();
        req_map.put("text", "text");
        Call<ResponseBody> call = RetrofitHelper.getInstance().getMyData().getAddressInfo(req_map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = new String(response.body().bytes());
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
                                JSONObject data=json.getJSONObject("data");
                                if(data!=null){
                                    // getString throws for any missing key, which skips every
                                    // update below through the catch.
                                    String province=data.getString("province");//收件人省
                                    String city=data.getString("city");//收件人市
                                    String county=data.getString("county");//收件人县
                                    String address=data.getString("address");//详细地址
                                    String phone=data.getString("phone");//手机号
                                    String name=data.getString("name");//收件人

                                    if (TextUtil.isNotEmpty(address)){
                                        isHasAddress=true;
                                        // The parts are joined without separators: province A,
                                        // city B, county C and address D give 收货地址：ABCD.
                                        StringBuffer addressAll=new StringBuffer();
                                        addressAll.append(province);
                                        addressAll.append(city);
                                        addressAll.append(county);
                                        addressAll.append(address);
                                        tv_ads_name.setText("收件人："+name);
                                        tv_ads_phone.setText(phone);
                                        tv_ads_content.setText("收货地址："+addressAll.toString());
                                    }

                                    // Visibility follows the flag, not this reply alone, so a
                                    // later reply with an empty address still shows the previously
                                    // filled views.
                                    if (isHasAddress){
                                        ll_address.setVisibility(View.VISIBLE);
                                        ll_address_add.setVisibility(View.GONE);
                                    }else{
                                        ll_address.setVisibility(View.GONE);
                                        ll_address_add.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("appdebug", "Exception = " + e.getMessage());
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("appdebug", "Throwable.getMessage() = " +  t.getMessage());
            }
        });
    }

    /**
     * Refreshing here rather than in onCreate picks up an address added in EditAddressActivity
     * when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        initAddressInfo();
    }
}
