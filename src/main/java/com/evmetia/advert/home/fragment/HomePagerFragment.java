/*
 * Runs a home screen that shows the user's profile, balances and six card counts, a scrolling
 * ticker of profit entries, a lottery panel, several popups and a banner ad that comes and goes on
 * a timer. Each server call is a Retrofit request whose JSON reply is parsed by hand, passed to
 * checkResult and, on code "200", written into fields, the User singleton and the views. A draw
 * runs in two steps: getPrizeDraw fetches the prize and starts the lottery view at a mapped slot,
 * and LOTTERY_DRAW events from EventBus either trigger that request or, when the spin ends,
 * refresh data and show the result popup. CodeCountor threads are handed two handlers: on message
 * 0 one loads a banner and starts the next countdown, and the other clears the banner. The flags
 * isHasPopup, isShowAd and canClose are set by the popups, the draw panel and the spin, and decide
 * whether a banner loads, renders or may be closed.
 */
package com.evmetia.advert.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evmetia.advert.R;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.event.IdEvent;
import com.evmetia.advert.home.CardGiveActivity;
import com.evmetia.advert.home.ComposePopup;
import com.evmetia.advert.home.DrawResultPopup;
import com.evmetia.advert.home.PhbPopup;
import com.evmetia.advert.home.TjPopup;
import com.evmetia.advert.home.entity.PrizeEntity;
import com.evmetia.advert.home.entity.ProfitCarouselEntity;
import com.evmetia.advert.home.entity.ShareEntity;
import com.evmetia.advert.login.MessageCenterViewPagerActivity;
import com.evmetia.advert.login.entity.FuCardEntity;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.CodeCountor;
import com.evmetia.advert.util.CommonUtil;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.ImageLoaderUtil;
import com.evmetia.advert.util.MainApplication;
import com.evmetia.advert.util.TTAdManagerHolder;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.JsBridgeWebViewActivity;
import com.evmetia.advert.view.LotteryView;
import com.evmetia.advert.view.NiceImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Takes mRootView, the lazy-load flags isPrepared, isVisible and mHasLoadedOnce, and the helpers
 * checkResult, toast and toActivity from HomeFragment.
 */
public class HomePagerFragment extends HomeFragment {

    private LotteryView lotteryView;
    private FrameLayout mBannerContainer;
    private NiceImageView image_head;
    private TextView tv_name, tv_money, tv_coin, tv_draw_sign;
    private Button mCreativeButton;
    private TTAdNative mTTAdNative;
    /**
     * Holds the last ad from loadBannerAD that was allowed to render; it is replaced on each load
     * accepted while isShowAd is true.
     */
    private TTNativeExpressAd mTTAd;
    private TjPopup tjPopup;
    private PhbPopup phbPopup;
    private DrawResultPopup drawResultPopup;
    private ComposePopup composePopup;
    private ImageView iv_tj, iv_phb, iv_cj, iv_gl, iv_zc, iv_xx, iv_hc;
    private ImageView iv_draw_close;
    private LinearLayout ll_money, ll_coin;
    private TextSwitcher ts_pmd;
    private RelativeLayout rl_pmd, rl_draw;
    private ImageView image_fk1, image_fk2, image_fk3, image_fk4, image_fk5, image_fk6;
    private TextView tv_fk_num1, tv_fk_num2, tv_fk_num3, tv_fk_num4, tv_fk_num5, tv_fk_num6;

    /**
     * firstTime is shared by all seven icon click listeners, so taps on different icons are
     * debounced together. With a tap accepted at 5000 ms, a tap on any icon at 5800 ms is ignored
     * because 800 is not above interval 1000. A tap at 6001 ms is accepted and becomes the new
     * firstTime.
     */
    private long firstTime = 0, interval = 1000;
    /**
     * Both lists are replaced in draw by the ones held by MainApplication and handed to
     * lotteryView; the initial empty lists only matter before the first draw.
     */
    private ArrayList<String> mInfoResArray = new ArrayList<String>();
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /**
     * canClose is false from start() until the LOTTERY_DRAW event that ends the spin, and the draw
     * panel's close icon does nothing while it is false.
     */
    private boolean canClose = true;
    /**
     * isShowAd gates rendering in onNativeExpressAdLoad. Closing the draw panel sets it false, so
     * an ad whose load finishes after the close is dropped; bannerCycleHandler, draw and onEvent
     * set it back to true.
     */
    private boolean isShowAd = true;
    /**
     * Filled by getCardList; setData and setPic read its first six entries in order, one per card
     * slot.
     */
    private ArrayList<FuCardEntity> fuCardList = new ArrayList<>();
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the fragment. It handles only what 0, and then empties the banner container if
     * that view has been bound.
     */
    Handler bannerClearHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mBannerContainer != null) {
                    mBannerContainer.removeAllViews();
                }
            }
        }
    };
    /**
     * True while one of the popups or the draw panel is open; bannerCycleHandler skips loading a
     * new banner while it is set, but still starts the next countdown.
     */
    private boolean isHasPopup = false;

    /**
     * Drives the banner loop. On what 0, while the activity exists and is not finishing, it loads
     * a banner unless a popup is open and then calls startBannerAD again, so one countdown leads
     * to the next. Once the activity is gone or finishing it does neither, and the loop stops.
     */
    Handler bannerCycleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if(getActivity() != null && !getActivity().isFinishing()){
                    isShowAd = true;
                    if(!isHasPopup){
                        isShowAd = true;
                        loadBannerAD();
                    }
                    // The countdown restarts even when loading was skipped, so banners come back
                    // on the first cycle after the popup closes.
                    startBannerAD();
                }
            }
        }
    };

    /**
     * Set from the "img" field of a successful getPrizeDraw reply and read by onEvent when the
     * spin ends; when non-empty it is shown instead of looking the prize up by id.
     */
    private String drawResultImg = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.createRootView(inflater, container, savedInstanceState);
        // mRootView is replaced with this inflated layout after the superclass call, and every
        // findViewById below searches this tree.
        mRootView=inflater.inflate(R.layout.layout_fragment_homepage,container,false);

        // Paired with unregister in onDestroy; without it onEvent would receive no LOTTERY_DRAW
        // events.
        EventBus.getDefault().register(this);

        ts_pmd = (TextSwitcher) mRootView.findViewById(R.id.ts_pmd);
        // TextSwitcher asks the factory for its two child views. Each is a single-line, white,
        // 14sp text view centred in the switcher that ends in an ellipsis when too long, and the
        // carousel runnable alternates text between them.
        ts_pmd.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new TextView(getActivity());
                t.setSingleLine();
                t.setTextSize(14);
                t.setTextColor(Color.WHITE);
                t.setEllipsize(TextUtils.TruncateAt.END);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                t.setLayoutParams(params);
                return t;
            }
        });

        rl_pmd = (RelativeLayout)mRootView.findViewById(R.id.rl_pmd);

        rl_draw = (RelativeLayout)mRootView.findViewById(R.id.rl_draw);
        // The empty listener makes the panel clickable, so taps on it are consumed by the panel
        // instead of reaching views underneath.
        rl_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        iv_draw_close = (ImageView)mRootView.findViewById(R.id.iv_draw_close);
        iv_draw_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is refused while the lottery spins. A close hides the panel, drops the
                // banner, sets isShowAd false so a late ad load is not rendered, and clears
                // isHasPopup so the banner loop resumes loading.
                if(canClose){
                    rl_draw.setVisibility(View.GONE);
                    mBannerContainer.removeAllViews();
                    isShowAd = false;
                    isHasPopup = false;
                }
            }
        });

        lotteryView=(LotteryView)mRootView.findViewById(R.id.lotteryview);
        mBannerContainer = (FrameLayout) mRootView.findViewById(R.id.banner_container);

        image_head = (NiceImageView)mRootView.findViewById(R.id.image_head);
        tv_name = (TextView)mRootView.findViewById(R.id.tv_name);
        tv_money = (TextView)mRootView.findViewById(R.id.tv_money);
        tv_coin = (TextView)mRootView.findViewById(R.id.tv_coin);
        tv_draw_sign = (TextView)mRootView.findViewById(R.id.tv_draw_sign);

        // Must follow the lookups of tv_coin and tv_money, which it restyles.
        setTypeFace();

        ll_money = (LinearLayout)mRootView.findViewById(R.id.ll_money);
        ll_money.setBackgroundResource(R.mipmap.img_top_money);

        ll_coin = (LinearLayout)mRootView.findViewById(R.id.ll_coin);
        ll_coin.setBackgroundResource(R.mipmap.img_top_fb);

        iv_tj = (ImageView)mRootView.findViewById(R.id.iv_tj);
        // Each icon listener checks the shared firstTime and interval debounce before acting.
        iv_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long time = System.currentTimeMillis();
                if (time - firstTime > interval) {
                    firstTime = time;
                    alertTJPopup();
                }
            }
        });
        iv_phb = (ImageView)mRootView.findViewById(R.id.iv_phb);
        iv_phb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long time = System.currentTimeMillis();
                if (time - firstTime > interval) {
                    firstTime = time;
                    alertPHBPopup();
                }
            }
        });

        iv_cj = (ImageView)mRootView.findViewById(R.id.iv_cj);
        iv_cj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long time = System.currentTimeMillis();
                if (time - firstTime > interval) {
                    firstTime = time;
                    draw();
                }
            }

        });
        iv_gl = (ImageView)mRootView.findViewById(R.id.iv_gl);
        iv_gl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long time = System.currentTimeMillis();
                if (time - firstTime > interval) {
                    firstTime = time;
                    // Opens the in-app web view on the "page/strategy" path under
                    // RetrofitHelper.BASE_URL, passing the page title as the "title" extra.
                    Intent intent=new Intent(getActivity(), JsBridgeWebViewActivity.class);
                    intent.putExtra("weburl", RetrofitHelper.BASE_URL + "page/strategy");
                    intent.putExtra("title", "攻略");
                    startActivity(intent);
                    // Called after startActivity so the transition applies to the activity just
                    // launched.
                    CommonUtil.startActivityAnim(getActivity());
                }
            }

        });
        iv_zc = (ImageView)mRootView.findViewById(R.id.iv_zc);
        iv_zc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long time = System.currentTimeMillis();
                if (time - firstTime > interval) {
                    firstTime = time;
                    toActivity(getActivity(), CardGiveActivity.class);
                }
            }

        });
        iv_xx = (ImageView)mRootView.findViewById(R.id.iv_xx);
        iv_xx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long time = System.currentTimeMillis();
                if (time - firstTime > interval) {
                    firstTime = time;
                    toActivity(getActivity(), MessageCenterViewPagerActivity.class);

                }
            }

        });
        iv_hc = (ImageView)mRootView.findViewById(R.id.iv_hc);
        iv_hc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long time = System.currentTimeMillis();
                if (time - firstTime > interval) {
                    firstTime = time;
                    cardCompose();
                }
            }

        });

        // Binds the six card image and count views that setData and setPic later fill.
        initFuCard();

        // Starts the first countdown; from then on bannerCycleHandler keeps restarting it.
        startBannerAD();

        // Runs last because it resizes iv_hc, found above.
        setWH();

    }

    /**
     * Sizes the compose icon to two thirds of the screen width with integer math. A
     * 1080-pixel-wide screen gives 1080 * 2 / 3 = 720, and 1081 also gives 720 because the
     * division truncates. If no WindowManager is returned, the width is left as inflated.
     */
    private void setWH(){
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);

        if(wm != null ){
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;

            // The cast requires iv_hc's parent to be a LinearLayout; any other parent type throws
            // ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)iv_hc.getLayoutParams();
            params.width = width * 2 / 3;
            iv_hc.setLayoutParams(params);
        }
    }

    /**
     * Loads the font from the app's assets on each call and applies it to the coin and money text
     * views, so both must already be bound and the fragment attached to an activity.
     */
    public void setTypeFace(){
        Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "KlavikaMedium-Italic.woff.ttf");
        tv_coin.setTypeface(mTypeface);
        tv_money.setTypeface(mTypeface);


    }

    /**
     * Must run before setData or setPic, which read these views.
     */
    public void initFuCard(){
        image_fk1 = (ImageView)mRootView.findViewById(R.id.image_fk1);
        image_fk2 = (ImageView)mRootView.findViewById(R.id.image_fk2);
        image_fk3 = (ImageView)mRootView.findViewById(R.id.image_fk3);
        image_fk4 = (ImageView)mRootView.findViewById(R.id.image_fk4);
        image_fk5 = (ImageView)mRootView.findViewById(R.id.image_fk5);
        image_fk6 = (ImageView)mRootView.findViewById(R.id.image_fk6);
        tv_fk_num1 = (TextView)mRootView.findViewById(R.id.tv_fk_num1);
        tv_fk_num2 = (TextView)mRootView.findViewById(R.id.tv_fk_num2);
        tv_fk_num3 = (TextView)mRootView.findViewById(R.id.tv_fk_num3);
        tv_fk_num4 = (TextView)mRootView.findViewById(R.id.tv_fk_num4);
        tv_fk_num5 = (TextView)mRootView.findViewById(R.id.tv_fk_num5);
        tv_fk_num6 = (TextView)mRootView.findViewById(R.id.tv_fk_num6);

    }

    /**
     * Copies the counts of the first six cards into the six count views. With fewer than six
     * entries nothing changes and the views keep their previous text; entries past the sixth are
     * ignored.
     */
    public void setData(){
        if(fuCardList != null && fuCardList.size() >= 6){
            tv_fk_num1.setText(fuCardList.get(0).getNum());
            tv_fk_num2.setText(fuCardList.get(1).getNum());
            tv_fk_num3.setText(fuCardList.get(2).getNum());
            tv_fk_num4.setText(fuCardList.get(3).getNum());
            tv_fk_num5.setText(fuCardList.get(4).getNum());
            tv_fk_num6.setText(fuCardList.get(5).getNum());
        }
    }

    /**
     * Loads the first six card images into the six image views, showing img_fk_default when a load
     * fails. Nothing loads with fewer than six cards, or when the activity is missing or
     * finishing.
     */
    public void setPic(){
        if(fuCardList != null && fuCardList.size() >= 6){
            if(getActivity() != null && !getActivity().isFinishing()){
                // Each listener posts an IdEvent of type GLIDE_LOAD_COMPLETE carrying the slot
                // index as a string, from "0" here up to "5" for the sixth card. It posts on both
                // failure and success, so a subscriber gets one event per slot whatever the
                // outcome.
                Glide.with(getActivity()).load(fuCardList.get(0).getImg()).error(R.mipmap.img_fk_default).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        IdEvent event = new IdEvent();
                        event.object = "0";
                        event.event = IdEvent.Event.GLIDE_LOAD_COMPLETE;
                        EventBus.getDefault().post(event);

                        // Returning false leaves Glide's default handling in place, so the error
                        // drawable or the loaded image is still set on the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // On success the listener waits 100 ms before posting the same event the
                        // failure path posts; an interrupt is only printed and the event is still
                        // posted.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        IdEvent event = new IdEvent();
                        event.object = "0";
                        event.event = IdEvent.Event.GLIDE_LOAD_COMPLETE;
                        EventBus.getDefault().post(event);

                        return false;
                    }
                })
                        .into(image_fk1);

                // Same pattern as slot 0, with index "1" and the second card.
                Glide.with(getActivity()).load(fuCardList.get(1).getImg()).error(R.mipmap.img_fk_default).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        IdEvent event = new IdEvent();
                        event.object = "1";
                        event.event = IdEvent.Event.GLIDE_LOAD_COMPLETE;
                        EventBus.getDefault().post(event);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        IdEvent event = new IdEvent();
                        event.object = "1";
                        event.event = IdEvent.Event.GLIDE_LOAD_COMPLETE;
                        EventBus.getDefault().post(event);

                        return false;
                    }
                })
                        .into(image_fk2);

                Glide.with(getActivity()).load(fuCardList.get(2).getImg()).error(R.mipmap.img_fk_default).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        IdEvent event = new IdEvent();
                        event.object = "2";
                        event.event = IdEvent.Event.GLIDE_LOAD_COMPLETE;
                        EventBus.getDefault().post(event);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        IdEvent event = new IdEvent();
                        event.object = "2";
                        event.event = IdEvent.Event.GLIDE_LOAD_COMPLETE;
                        EventBus.getDefault().post(event);

                        return false;
                    }
                })
                        .into(image_fk3);

                Glide.with(getActivity()).load(fuCardList.get(3).getImg()).error(R.mipmap.img_fk_default).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        IdEvent event = new IdEvent();
                        event.object = "3";
                        event.event = IdEvent.Event.GLIDE_LOAD_COMPLETE;
                        EventBus.getDefault().post(event);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        IdEvent event = new IdEvent();
                        event.object = "3";
                        event.event = IdEvent.Event.GLIDE_LOAD_COMPLETE;
                        EventBus.getDefault().post(event);

                        return false;
                    }
                })
                        .into(image_fk4);

                Glide.with(getActivity()).load(fuCardList.get(4).getImg()).error(R.mipmap.img_fk_default).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        IdEvent event = new IdEvent();
                        event.object = "4";
                        event.event = IdEvent.Event.GLIDE_LOAD_COMPLETE;
                        EventBus.getDefault().post(event);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        IdEvent event = new IdEvent();
                        event.object = "4";
                        event.event = IdEvent.Event.GLIDE_LOAD_COMPLETE;
                        EventBus.getDefault().post(event);

                        return false;
                    }
                })
                        .into(image_fk5);

                // Last slot, with index "5" and the sixth card, completing the six events.
                Glide.with(getActivity()).load(fuCardList.get(5).getImg()).error(R.mipmap.img_fk_default).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        IdEvent event = new IdEvent();
                        event.object = "5";
                        event.event = IdEvent.Event.GLIDE_LOAD_COMPLETE;
                        EventBus.getDefault().post(event);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        IdEvent event = new IdEvent();
                        event.object = "5";
                        event.event = IdEvent.Event.GLIDE_LOAD_COMPLETE;
                        EventBus.getDefault().post(event);

                        return false;
                    }
                })
                        .into(image_fk6);
            }
        }
    }

    /**
     * Opens a PhbPopup. isHasPopup is set and the banner cleared first, so the banner loop stops
     * loading while the popup is up. The popup is then shown centred over the activity's decor
     * view and given a Handler it can send codes to.
     */
    public void alertPHBPopup(){
        isHasPopup = true;
        mBannerContainer.removeAllViews();

        phbPopup = new PhbPopup(getActivity());
        phbPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // The popup reaches this Handler through its mHandler field, which is assigned after
        // showAtLocation. Codes 10100 and 10101 are handled alike: dismiss if still showing and
        // clear isHasPopup; any other code is ignored.
        phbPopup.mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10100:
                        if(phbPopup!=null&&phbPopup.isShowing()){
                            phbPopup.dismiss();
                            isHasPopup = false;
                        }

                        break;

                    case 10101:
                        if(phbPopup!=null&&phbPopup.isShowing()){
                            phbPopup.dismiss();
                            isHasPopup = false;
                        }

                        break;
                }
            }
        };
    }

    /**
     * Same flow as alertPHBPopup for a TjPopup: block banner loading, clear the banner, show the
     * popup centred and install its two dismiss codes.
     */
    public void alertTJPopup(){
        isHasPopup = true;
        mBannerContainer.removeAllViews();
        tjPopup = new TjPopup(getActivity());
        tjPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        tjPopup.mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10100:
                        // For this popup, isHasPopup returns to false here, when the popup sends
                        // 10100 or 10101 while still showing.
                        if(tjPopup!=null&&tjPopup.isShowing()){
                            tjPopup.dismiss();
                            isHasPopup = false;
                        }

                        break;

                    case 10101:
                        if(tjPopup!=null&&tjPopup.isShowing()){
                            tjPopup.dismiss();
                            isHasPopup = false;
                        }

                        break;
                }
            }
        };
    }

    /**
     * Same flow for the compose result, with picUrl set on the popup before it is shown.
     * cardCompose relies on composePopup pointing at this new popup when it attaches share data
     * right after the call.
     */
    public void alertComposePopup(String picUrl){
        isHasPopup = true;
        mBannerContainer.removeAllViews();

        composePopup = new ComposePopup(getActivity());
        composePopup.setDrawPic(picUrl);
        composePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        composePopup.mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10100:
                        if(composePopup!=null&&composePopup.isShowing()){
                            composePopup.dismiss();
                            isHasPopup = false;
                        }

                        break;

                    case 10101:
                        if(composePopup!=null&&composePopup.isShowing()){
                            composePopup.dismiss();
                            isHasPopup = false;
                        }

                        break;
                }
            }
        };
    }

    /**
     * Asks the server to compose cards. On code "200" with a non-empty "prizeImg" it opens the
     * compose popup and, when "share" is a JSON object, hands the popup the parsed ShareEntity.
     * Either way it then refreshes the card counts, without reloading images, and the user info;
     * other codes toast the server message.
     */
    private void cardCompose(){
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("text", "text");

        RetrofitHelper.getInstance().getMyData().cardCompose(requestMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For a non-2xx HTTP status, Retrofit's body() is null, so the
                    // NullPointerException falls into the catch below and is only logged. The same
                    // happens for a reply missing "code" or "msg", where getString throws
                    // JSONException.
                    String response_str = new String(response.body().bytes());
                    if(!TextUtil.isEmpty(response_str)){
                        JSONObject jsonObject = new JSONObject(response_str);
                        if (jsonObject != null) {
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);

                            // checkResult from the base class sees every parsed reply before the
                            // success branch runs.
                            checkResult(result);

                            if ("200".equals(jsonObject.getString("code"))) {

                                JSONObject object = jsonObject.getJSONObject("data");
                                if(object != null){
                                    // With an empty prizeImg the popup is skipped and the server
                                    // message is toasted instead.
                                    if(TextUtil.isNotEmpty(object.getString("prizeImg"))){
                                        alertComposePopup(object.getString("prizeImg"));
                                        if(object.has("share")){
                                            // The instanceof check skips a "share" value that is
                                            // JSONObject.NULL, a string or an array, leaving the
                                            // popup without share data.
                                            if(object.get("share") instanceof JSONObject){
                                                JSONObject share = object.getJSONObject("share");
                                                if(share != null){
                                                    ShareEntity shareEntity = GsonUtil.json2Bean(share, ShareEntity.class);
                                                    composePopup.setShareData(shareEntity);
                                                }
                                            }
                                        }
                                    }else{
                                        if(TextUtil.isNotEmpty(result.getMsg())){
                                            toast(getActivity(), result.getMsg());
                                        }
                                    }
                                }

                                // Runs for any "200" reply, whether or not a popup was shown, so
                                // the counts and balances reflect the compose.
                                getCardList(false);
                                getUserInfo();


                            } else {
                                if(TextUtil.isNotEmpty(result.getMsg())){
                                    toast(getActivity(), result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Every parse failure ends here: the user sees nothing and the views keep
                    // their old values.
                    Log.d("AppLog", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("AppLog", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * 福卡列表
     * isPic 是否加载图片
     */
    public void getCardList(boolean isPic){
        // Fetches the card list. On code "200" the cached list is cleared, then filled from
        // "data". The count views update only when "data" has entries, and images reload only when
        // isPic is true; lazyLoad passes true for the first load, and later refreshes pass false
        // to leave the images alone.
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("text", "text");

        RetrofitHelper.getInstance().getMyData().getCardList(requestMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String response_str = new String(response.body().bytes());
                    if(!TextUtil.isEmpty(response_str)){
                        JSONObject jsonObject = new JSONObject(response_str);
                        if (jsonObject != null) {
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);

                            checkResult(result);

                            if ("200".equals(jsonObject.getString("code"))) {

                                // Cleared before "data" is read, so a "200" reply with an empty
                                // array leaves fuCardList empty while the count views keep their
                                // previous text.
                                fuCardList.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if(jsonArray != null && jsonArray.length() > 0){
                                    // Gson builds one FuCardEntity per array element. If
                                    // jsonToBeanList returns a List that is not an ArrayList, the
                                    // cast throws ClassCastException, which the catch below logs.
                                    ArrayList<FuCardEntity> ls = (ArrayList<FuCardEntity>) GsonUtil.jsonToBeanList(jsonArray, FuCardEntity.class);
                                    fuCardList.addAll(ls);
                                    setData();
                                    if(isPic){
                                        setPic();
                                    }
                                }
                            } else {
                                if(TextUtil.isNotEmpty(result.getMsg())){
                                    toast(getActivity(), result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("AppLog", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("AppLog", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * Opens the lottery panel when MainApplication holds at least eight prize labels, handing them
     * and their bitmaps to the lottery view and loading a banner inside the panel.
     */
    public void draw(){
        // isHasPopup is set and the banner cleared before the size check. With fewer than eight
        // entries nothing is shown and isHasPopup is cleared again, so the periodic cycle goes on
        // loading banners.
        isHasPopup = true;
        mBannerContainer.removeAllViews();

        mInfoResArray = MainApplication.getInstance().getmInfoResArray();
        bitmapList = MainApplication.getInstance().getBitmapArrayList();
        // The threshold matches the eight prizes onEvent scans when it matches a result by id.
        if(mInfoResArray != null && mInfoResArray.size() >= 8){
            lotteryView.setResId(mInfoResArray, bitmapList);

            rl_draw.setVisibility(View.VISIBLE);

            // The panel gets a banner right away instead of waiting for the next cycle.
            loadBannerAD();
            isShowAd = true;
        } else {
            isHasPopup = false;
        }
    }

    /**
     * Builds a new ad loader on each call and asks for one banner. On failure the container is
     * emptied; on success the first ad is rendered, but only while isShowAd is true.
     */
    private void loadBannerAD() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getActivity());
        // Both requested sizes have the same 7.2:1 ratio: 540 / 75 = 7.2 for the express view and
        // 1080 / 150 = 7.2 for the image.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(540, 75)
                .setImageAcceptedSize(1080, 150)
                .build();

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("AppLog", "load error : " + code + ", " + message);
                mBannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list leaves the container as it was.
                if (ads == null || ads.size() == 0) {
                    return;
                }

                if(isShowAd){
                    mTTAd = ads.get(0);
                    // The listener is bound before render() so the render-success callback, which
                    // adds the view, is not missed.
                    bindAdListener(mTTAd);
                    mTTAd.render();
                }
            }
        });
    }

    /**
     * Only the render-success callback acts. It replaces whatever the container held with the ad
     * view and starts a CodeCountor with bannerClearHandler and a count of 5. The click, show and
     * render-failure callbacks do nothing.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(view);

                // clear the banner again once the countdown finishes
                new Thread(new CodeCountor(bannerClearHandler, 5)).start();
            }

            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }
        });
    }

    /**
     * Each call starts a new thread with a 180-step countdown that reports to bannerCycleHandler.
     * Because bannerCycleHandler calls this again, one call from createRootView keeps the cycle
     * running until the activity finishes.
     */
    public void startBannerAD() {
        new Thread(new CodeCountor(bannerCycleHandler, 180)).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mCreativeButton = null;
    }

    /**
     * Spins the lottery view to the slot that matches position in MainApplication's label list. It
     * first blocks the draw panel's close icon, and the spin-end event sets canClose back to true.
     */
    public void start(int position){
        canClose = false;
        lotteryView.start(getIndex(position));// 设置获奖区间
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IdEvent event) {
        switch (event.event) {
            case LOTTERY_DRAW:
                String str = (String) event.object;
                // "start" triggers the draw request; any other value, including null or empty, is
                // treated as the end of a spin.
                if (TextUtil.isNotEmpty(str) && "start".equals(str)) {
                    getPrizeDraw();
                } else {
                    // Spin finished: the panel may be closed again, card counts and balances
                    // refresh, and a banner loads with isShowAd set so it can render.
                    canClose = true;
                    getCardList(false);
                    getUserInfo();
                    isShowAd = true;
                    loadBannerAD();

                    // The image from the draw reply takes precedence. Without it, a non-empty str
                    // is compared with the ids of the first eight prizes in MainApplication, and
                    // each match opens a result popup: str "12" with a prize at index 3 whose id
                    // is "12" opens that prize's image. With fewer than eight prizes nothing is
                    // shown.
                    if(TextUtil.isNotEmpty(drawResultImg)){
                        alertDrawResultPopup(drawResultImg);
                    }else if(TextUtil.isNotEmpty(str)) {
                        ArrayList<PrizeEntity> prizeArrayList = MainApplication.getInstance().getmPrizeArrayList();
                        if(prizeArrayList != null && prizeArrayList.size() >= 8){
                            for(int i = 0; i < 8; i++){
                                if(str.equals(prizeArrayList.get(i).getId())){
                                    alertDrawResultPopup(prizeArrayList.get(i).getImg());
                                }
                            }
                        }
                    }
                }
                break;

        }
    }

    /**
     * Opens the draw result popup with picUrl in the same way as the other popups: block banner
     * loading, clear the banner, show it centred, and let codes 10100 or 10101 dismiss it and
     * clear isHasPopup.
     */
    public void alertDrawResultPopup(String picUrl){
        isHasPopup = true;
        mBannerContainer.removeAllViews();
        drawResultPopup = new DrawResultPopup(getActivity());
        drawResultPopup.setDrawPic(picUrl);
        drawResultPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        drawResultPopup.mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10100:
                        if(drawResultPopup!=null&&drawResultPopup.isShowing()){
                            drawResultPopup.dismiss();
                            isHasPopup = false;
                        }

                        break;

                    case 10101:
                        if(drawResultPopup!=null&&drawResultPopup.isShowing()){
                            drawResultPopup.dismiss();
                            isHasPopup = false;
                        }

                        break;
                }
            }
        };
    }

    /**
     * 抽奖
     */
    public void getPrizeDraw(){
        // Requests a draw result. On code "200" it stores "img" for the spin-end popup and looks
        // up "prizeId" in MainApplication's label list, calling start with each matching index; if
        // no label matches, no spin starts. Replies with other codes toast the server message, and
        // parse errors are logged and toast a fixed failure text.
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("text", "text");

        RetrofitHelper.getInstance().getMyData().getPrizeDraw(requestMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String response_str = new String(response.body().bytes());
                    if(!TextUtil.isEmpty(response_str)){
                        JSONObject jsonObject = new JSONObject(response_str);
                        if (jsonObject != null) {
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);

                            checkResult(result);

                            if ("200".equals(jsonObject.getString("code"))) {

                                JSONObject obj = jsonObject.getJSONObject("data");
                                if(obj != null) {
                                    String prizeId = obj.getString("prizeId");
                                    // Stored before the spin starts so onEvent can show it when
                                    // the spin-end event arrives.
                                    drawResultImg = obj.getString("img");

                                    ArrayList<String> infoResArray = MainApplication.getInstance().getmInfoResArray();

                                    if (TextUtil.isNotEmpty(prizeId) && infoResArray != null && infoResArray.size() > 0) {
                                        for(int i = 0; i < infoResArray.size(); i++){
                                            if(prizeId.equals(infoResArray.get(i))){
                                                // With labels "a", "b", "c" at the front of the list
                                                // and prizeId "c", start(2) runs and getIndex maps 2
                                                // to slot 2. A duplicated label would call start
                                                // once per match.
                                                start(i);
                                            }
                                        }
                                    }
                                }
                            } else {
                                if(TextUtil.isNotEmpty(result.getMsg())){
                                    toast(getActivity(), result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("AppLog", "Exception = " + e.getMessage());
                    toast(getActivity(), "操作失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("AppLog", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * Position in carouselList of the entry last shown; starting at -1 makes the first run show
     * entry 0.
     */
    private int index = -1;
    /**
     * Schedules the ticker runnable on the Looper of the thread that builds the fragment.
     */
    private Handler carouselHandler = new Handler();

    /**
     * Replaced as a whole by a successful profitCarousel reply; the runnable reads it by index.
     */
    private ArrayList<ProfitCarouselEntity> carouselList = new ArrayList<>();
    /**
     * Fetches the profit entries for the ticker. A "200" reply with at least one entry replaces
     * carouselList, posts the runnable after 100 ms and shows the ticker row; otherwise the row
     * keeps its current visibility. Each such reply posts the runnable once more, and every run
     * schedules its own next run. Within this class, the method is called only from lazyLoad's
     * first-load branch.
     */
    public void profitCarousel(){
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("text", "text");

        RetrofitHelper.getInstance().getMyData().profitCarousel(requestMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String response_str = new String(response.body().bytes());
                    if(!TextUtil.isEmpty(response_str)){
                        JSONObject jsonObject = new JSONObject(response_str);
                        if (jsonObject != null) {
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);

                            checkResult(result);

                            if ("200".equals(jsonObject.getString("code"))) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                if(array != null && array.length() > 0){
                                    ArrayList<ProfitCarouselEntity> ls = (ArrayList<ProfitCarouselEntity>) GsonUtil.jsonToBeanList(array, ProfitCarouselEntity.class);
                                    if(ls != null && ls.size() > 0){
                                        carouselList.clear();
                                        carouselList.addAll(ls);
                                        carouselHandler.postDelayed(runnable, 100);
                                        rl_pmd.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("AppLog", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("AppLog", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * Shows the next ticker entry and reposts itself every 8000 ms. It stops without rescheduling
     * once the activity is gone or finishing, or when carouselList is empty.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(getActivity() != null && !getActivity().isFinishing()){
                if(carouselList.size() == 0){
                    return;
                }
                // Wraps around: with three entries and index 2, index becomes 3, which is reset to
                // 0.
                index++;
                if(index >= carouselList.size()){
                    index = 0;
                }

                ProfitCarouselEntity entity = carouselList.get(index);

                // The line joins fixed text fragments with the entry's phone, way and amount, each
                // of which may be empty. The way, and the amount with its unit, are coloured with
                // color_title.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("  恭喜 ");

                if(!TextUtil.isEmpty(entity.getPhone())){
                    builder.append(entity.getPhone());
                }
                builder.append(" 通过");
                // start and end bracket only the appended way text; when it is empty they are
                // equal and the span covers nothing.
                int start = builder.length();
                if(!TextUtil.isEmpty(entity.getGetWay())){
                    builder.append(entity.getGetWay());
                }
                int end = builder.length();
                // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the span's start is coloured and
                // text inserted at its end is not, so the next append stays uncoloured.
                builder.setSpan(new ForegroundColorSpan(getActivity().getResources()
                        .getColor(R.color.color_title)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append("获得现金收益 ");
                int start2 = builder.length();
                if(!TextUtil.isEmpty(entity.getAmount())){
                    builder.append(entity.getAmount());
                }
                builder.append("元 ");
                // The second span runs from the amount through the unit fragment and its trailing
                // space.
                int end2 = builder.length();
                builder.setSpan(new ForegroundColorSpan(getActivity().getResources()
                        .getColor(R.color.color_title)), start2, end2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


                // TextSwitcher puts the text into its hidden child and switches to it, so each
                // entry replaces the previous one.
                ts_pmd.setText(builder);

                // Reposted only on the path that showed an entry, which is why the early returns
                // stop the loop.
                carouselHandler.postDelayed(this, 8000);
            }
        }
    };

    /**
     * Refreshes the cached user from the server. On code "200", each key present in "data" is
     * copied into the User singleton and absent keys leave the cached value unchanged. The name,
     * avatar, coin and money views are then refreshed from User; other codes toast the server
     * message.
     */
    public void getUserInfo(){
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("text", "text");

        RetrofitHelper.getInstance().getLoginRegisterData().getUserInfo(requestMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String response_str = new String(response.body().bytes());
                    if(!TextUtil.isEmpty(response_str)){
                        JSONObject jsonObject = new JSONObject(response_str);

                        if (jsonObject != null) {
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);

                            checkResult(result);

                            if ("200".equals(jsonObject.getString("code"))) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                if(object != null){

                                    // Each field is copied only when its key exists, so a partial
                                    // reply updates only part of the cached user.
                                    if(object.has("phone")){
                                        String phone = object.getString("phone");
                                        User.getUser().setPhone(phone);
                                    }
                                    if(object.has("headImg")){
                                        String headImg = object.getString("headImg");
                                        User.getUser().setHeadImg(headImg);
                                    }

                                    if(object.has("nickName")){
                                        String nickName = object.getString("nickName");
                                        User.getUser().setNickName(nickName);
                                    }
                                    if(object.has("level")){
                                        String level = object.getString("level");
                                        User.getUser().setLevel(level);
                                    }
                                    if(object.has("invateCode")){
                                        String invateCode = object.getString("invateCode");
                                        User.getUser().setInvateCode(invateCode);
                                    }
                                    if(object.has("integral")){
                                        String integral = object.getString("integral");
                                        User.getUser().setIntegral(integral);
                                    }
                                    if(object.has("profit")){
                                        String profit = object.getString("profit");
                                        User.getUser().setProfit(profit);
                                    }
                                    if(object.has("userID")){
                                        String userID = object.getString("userID");
                                        User.getUser().setUserID(userID);
                                    }
                                    if(object.has("cardNum")){
                                        String cardNum = object.getString("cardNum");
                                        User.getUser().setCardNum(cardNum);
                                    }
                                    if(object.has("wxBindStatus")){
                                        String wxBindStatus = object.getString("wxBindStatus");
                                        User.getUser().setWxBindStatus(wxBindStatus);
                                    }
                                    if(object.has("realNameStatus")){
                                        String realNameStatus = object.getString("realNameStatus");
                                        User.getUser().setRealNameStatus(realNameStatus);
                                    }
                                    if(object.has("realName")){
                                        String realName = object.getString("realName");
                                        User.getUser().setRealName(realName);
                                    }
                                    // Because it comes after the "integral" copy above, this hint
                                    // shows the integral from this same reply when the reply
                                    // carries one; moving it earlier would show the previous
                                    // value.
                                    if(object.has("drawNum")){
                                        String drawNum = object.getString("drawNum");

                                        StringBuffer buffer = new StringBuffer();
                                        // The hint joins the remaining draw count and the current
                                        // integral with fixed text fragments.
                                        buffer.append("剩余抽奖：")
                                                .append(drawNum)
                                                .append("   剩余福币：")
                                                .append(User.getUser().getIntegral())
                                                .append("\n次数不足时，抽奖将消耗20福币");

                                        tv_draw_sign.setText(buffer.toString());
                                    }

                                }
                                // Runs for any "200" reply, so the views show whatever User holds
                                // even when "data" lacked those keys.
                                tv_name.setText(User.getUser().getNickName());
                                // R.mipmap.q04 is passed to ImageLoaderUtil as the default image
                                // for the avatar.
                                ImageLoaderUtil.load(getActivity(), User.getUser().getHeadImg(), R.mipmap.q04, image_head);
                                tv_coin.setText(User.getUser().getIntegral());
                                tv_money.setText(User.getUser().getProfit());
                            } else {
                                if(TextUtil.isNotEmpty(result.getMsg())){
                                    toast(getActivity(), result.getMsg());
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    Log.d("AppLog", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("AppLog", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if(MainApplication.getInstance().isRefreshCardList()){
            MainApplication.getInstance().setRefreshCardList(false);
            getUserInfo();
            getCardList(false);
        }
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        getUserInfo();
        if(!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }

        // Set before the requests go out, so a repeat lazyLoad while they are still pending does
        // not send them again.
        mHasLoadedOnce=true;
        getCardList(true);
        profitCarousel();
    }

    /**
     * Maps a position in MainApplication's label list to the slot passed to lotteryView.start: 0
     * gives 0, 1 gives 1, 2 gives 2, 3 gives 7, 4 gives 0, 5 gives 3, 6 gives 6, 7 gives 5 and 8
     * gives 4. Any other position, including a negative one, falls back to 0.
     */
    private int getIndex(int position){
        int start = 0;
        if(position == 0){
            start = 0;
        }else if(position == 1){
            start = 1;
        }else if(position == 2){
            start = 2;
        }else if(position == 3){
            start = 7;
        }else if(position == 4){
            start = 0;
        }else if(position == 5){
            start = 3;
        }else if(position == 6){
            start = 6;
        }else if(position == 7){
            start = 5;
        }else if(position == 8){
            start = 4;
        }

        return start;
    }


}
