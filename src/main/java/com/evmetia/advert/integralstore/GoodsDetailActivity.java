/*
 * Shows one points-store item fetched by id, lets the user pick a quantity limited by stock, and
 * opens order confirmation for it. onCreate reads the "goodId" extra, wires the views and click
 * handlers, then calls getData, whose async callback fills in the title, price, stock, detail
 * images and banner and sets goodStore. goodStore and the quantity TextView are the shared state:
 * the plus button stops at goodStore, and the bottom bar refuses to proceed while goodStore is 0,
 * which stays true until a response with positive stock arrives.
 */
package com.evmetia.advert.integralstore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.integralstore.entity.GoodsDetailEntity;
import com.evmetia.advert.login.OrderConfirmActivity;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.BannerEntity;
import com.evmetia.advert.util.GlideImageLoaderBanner;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.ImageLoaderUtil;
import com.evmetia.advert.util.TextUtil;
import com.youngfeng.snake.annotations.EnableDragToClose;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EnableDragToClose
public class GoodsDetailActivity extends BaseActivity{
    private LinearLayout ll_back,ll_share,bottom_bar,ll_pic_add;
    private TextView tv_title,tv_price,tv_store,sub,add,value;
    private Banner banner;
    /**
     * Null until a response with code "200" parses; the bottom bar only forwards name, price and
     * picture when it is set.
     */
    private GoodsDetailEntity entity;
    private String goodId;
    /**
     * Time of the last accepted bottom-bar click in milliseconds. It starts at 0, so the first
     * real click always passes the interval check.
     */
    private long firstTime = 0;
    private long interval=1000;
    /**
     * Filled with one entry per swiper URL in getData and handed to the banner by initBanner.
     */
    private ArrayList<BannerEntity> bannerList = new ArrayList<>();
    private ArrayList<String> contentList=new ArrayList<>();
    /**
     * Stock parsed from the response. It stays 0 before data arrives, so the quantity buttons and
     * the order button treat the item as out of stock until then.
     */
    private int goodStore=0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_goods_detail);
        // Sent unchanged as the "id" request parameter and forwarded as "goodsId" when ordering.
        goodId = getIntent().getStringExtra("goodId");

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        bottom_bar = (LinearLayout) findViewById(R.id.bottom_bar);

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCloseActivity();
            }
        });

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        bottom_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // Debounce: with a click accepted at 5000 ms, a click at 5600 ms is dropped (600
                // <= 1000), while one at 6100 ms is accepted and becomes the new firstTime.
                if ((currentTime - firstTime) <= interval) {
                    return;
                }
                firstTime = currentTime;
                if (goodStore==0){
                    toast(GoodsDetailActivity.this,"库存不足");
                }else {
                    Intent intent=new Intent(GoodsDetailActivity.this,OrderConfirmActivity.class);
                    // The quantity travels as the displayed text, so it is whatever the plus and
                    // minus buttons last wrote.
                    intent.putExtra("num",value.getText().toString());
                    intent.putExtra("goodsId",goodId);
                    if (entity!=null){
                        // Only the first swiper image is passed as the order picture; with no
                        // images the extra is omitted.
                        if (entity.getSwiperList()!=null&&entity.getSwiperList().size()>0){
                            intent.putExtra("goodsPic",entity.getSwiperList().get(0));
                        }
                        intent.putExtra("goodsName",entity.getName());
                        intent.putExtra("goodsPrice",entity.getIntegralNum());
                    }
                    startActivity(intent);
                    startActivityAnim();
                }
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_store = (TextView) findViewById(R.id.tv_store);
        ll_pic_add=(LinearLayout)findViewById(R.id.ll_pic_add);
        sub=(TextView)findViewById(R.id.sub);
        add=(TextView)findViewById(R.id.add);
        value=(TextView)findViewById(R.id.value);
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity text is only changed by these two buttons and by getData, which
                // always write whole numbers.
                if (!TextUtil.isEmpty(value.getText().toString())) {
                    int num = Integer.parseInt(value.getText().toString());
                    // Floor of 1: at "1" it stays "1", at "3" it becomes "2". A quantity of 0 set
                    // for an out-of-stock item also stays 0.
                    if (num > 1) {
                        num--;
                    }
                    value.setText(num+"");
                }
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtil.isEmpty(value.getText().toString())) {
                    int num = Integer.parseInt(value.getText().toString());
                    // Ceiling of goodStore: with stock 3, "2" becomes "3", and at "3" the stock
                    // message is shown and the text is rewritten unchanged.
                    if (num<goodStore) {
                        num++;
                    }else {
                        toast(GoodsDetailActivity.this,"库存不足");
                    }
                    value.setText(num+"");
                }
            }
        });
        getData();
    }
    public void getData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", goodId);
        RetrofitHelper.getInstance().getIntegralShopCenter().getGoodsInfo(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit leaves body() null for non-success HTTP statuses; the resulting
                    // exception is handled by the catch below, as are JSON errors.
                    String strJson = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(strJson)) {
                        JSONObject object = new JSONObject(strJson);
                        if (object != null) {
                            String code = object.getString("code");
                            String msg = object.getString("msg");
                            Result resultObj = new Result();
                            resultObj.setCode(code);
                            resultObj.setMsg(msg);
                            // The parsed code and message go to checkResult for every response,
                            // before and regardless of the "200" check below.
                            checkResult(resultObj);
                            if ("200".equals(object.getString("code"))) {
                                JSONObject itemJson = object.getJSONObject("data");
                                if (itemJson != null) {
                                    entity = GsonUtil.json2Bean(itemJson, GoodsDetailEntity.class);
                                    if (entity != null) {
                                        tv_price.setText(entity.getIntegralNum());
                                        tv_title.setText(entity.getName());
                                        tv_store.setText("库存："+entity.getNum());
                                        // An empty stock string counts as 0. A non-numeric one
                                        // throws NumberFormatException, which ends in the catch
                                        // with the failure toast.
                                        if (TextUtil.isNotEmpty(entity.getNum())) {
                                            goodStore = Integer.parseInt(entity.getNum());
                                        }else {
                                            goodStore =0;
                                        }
                                        // The starting quantity is 1 when anything is in stock and
                                        // 0 otherwise, so the plus button's bound check starts
                                        // from a valid value.
                                        if (goodStore>0){
                                            value.setText("1");
                                        }else {
                                            value.setText("0");
                                        }
                                        if (entity.getContentList() != null && entity.getContentList().size() > 0) {
                                            contentList = entity.getContentList();
                                            // Images are appended to ll_pic_add in list order, one
                                            // ImageView per URL.
                                            for (int i = 0; i < contentList.size(); i++) {
                                                addView(i);
                                            }
                                        }
                                        if (entity.getSwiperList()!=null&&entity.getSwiperList().size()>0){
                                            ArrayList<String> swiperList = entity.getSwiperList();
                                            for (int i=0;i<swiperList.size(); i++) {
                                                BannerEntity bannerEntity=new BannerEntity();
                                                bannerEntity.setImg(swiperList.get(i));
                                                bannerList.add(bannerEntity);
                                            }
                                            // The banner is only set up when at least one swiper
                                            // image exists.
                                            initBanner();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while parsing or filling views logs the message and shows a
                    // generic failure toast.
                    Log.d("jsmith", "Exception = " + e.getMessage());
                    toast(GoodsDetailActivity.this, "操作失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures are only logged. The screen keeps its layout defaults and
                // goodStore stays 0.
                Log.d("jsmith", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * Each call appends below earlier ones, so calling order decides display order. index must be
     * a valid position in contentList.
     */
    public void  addView(int index){
        ImageView imageView=new ImageView(this);
        // FIT_START aligns each image to the top-left of its view instead of centering it.
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        ImageLoaderUtil.load(this,contentList.get(index),imageView);
        ll_pic_add.addView(imageView);
    }
    /**
     * Runs from the Retrofit callback, which on Android is delivered on the main thread, so
     * touching the Banner view here is allowed.
     */
    private void initBanner() {
        banner = (Banner) findViewById(R.id.banner);
        banner.setImageLoader(new GlideImageLoaderBanner());
        banner.setImages(bannerList);
        banner.setBannerStyle(1);
        banner.setBannerAnimation(Transformer.Default);
        banner.setDelayTime(6000);
        banner.start();
    }
}
