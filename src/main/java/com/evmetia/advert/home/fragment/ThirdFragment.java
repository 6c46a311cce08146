/*
 * Runs a task-center screen with several parts: a sign-in panel with a seven-step progress track,
 * claim buttons for points, a red packet and a draw, bind and verification buttons, two task lists
 * fed by the server, and a banner ad. onResume and lazyLoad start the loads. signInfo is the hub:
 * it parses the server's sign-in data into string status fields, then redraws the track through
 * changeQd and restyles the buttons. Every sign-in, claim, draw and bind request calls signInfo
 * again when it succeeds. All debounced click handlers share one timestamp, and the status fields
 * decide which taps send a request.
 */
package com.evmetia.advert.home.fragment;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evmetia.advert.R;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.home.RedPackagePopup;
import com.evmetia.advert.home.SignInDescriptionPopup;
import com.evmetia.advert.home.SignInPopup;
import com.evmetia.advert.home.adapter.IntegralTaskAdapter;
import com.evmetia.advert.home.entity.IntegralTask;
import com.evmetia.advert.login.CertificationActivity;
import com.evmetia.advert.login.MessageCenterViewPagerActivity;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.ImageLoaderUtil;
import com.evmetia.advert.util.TTAdManagerHolder;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.CircleImageView;
import com.evmetia.advert.view.HoveringScrollview;
import com.evmetia.advert.view.MyListView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds on HomeFragment, which supplies mRootView, createRootView, lazyLoad, checkResult, toast,
 * toActivity and the load flags read in lazyLoad. Every method that touches views needs
 * createRootView to have run first, because the view fields are only assigned there.
 */
public class ThirdFragment extends HomeFragment {
    /**
     * The top bar that starts transparent and fills in with colour as the page scrolls down.
     */
    private RelativeLayout noBgNavigation;
    private HoveringScrollview scrollView;
    /**
     * The title colour drawable that is put on the bar. The scroll listener changes only its
     * alpha, from 0 to 255, so this one instance carries the whole fade.
     */
    private Drawable mActionBarDrawable;

    private Button btn_qd;
    private TextView tv_jfb;
    private TextView tv_qdts;
    private TextView tv_sfqd;
    private RelativeLayout ll_xxzx;
    private View view_xxzx;
    private TextView tv_name;
    private TextView tv_mobile;
    private CircleImageView image_head;

    private ImageView iv_gth;

    private Button btn_two_jf;
    private Button btn_two_hb;
    private Button btn_three;
    private Button btn_four;

    /**
     * Time of the last accepted tap, in milliseconds. Every debounced handler in this class reads
     * and writes it, so a tap on one button also blocks a tap on any other button for interval ms.
     * Because it starts at 0, the first tap always passes.
     */
    private long firstTime = 0;
    /**
     * Minimum gap between accepted taps. The check uses strictly greater than, so a tap exactly
     * 1000 ms after the last accepted one is still dropped.
     */
    private long interval = 1000;

    private MyListView list;
    /**
     * Backing list given to adapter by reference. getTaskList clears and refills this same
     * instance before notifying, so assigning a new list to the field would leave the adapter
     * showing the old one.
     */
    private ArrayList<IntegralTask> integralTaskList = new ArrayList<IntegralTask>();
    private IntegralTaskAdapter adapter;

    private MyListView list2;
    /**
     * Second backing list, filled only by getTaskList2 and shown through adapter2 in list2. The
     * same rule applies: keep the instance and change its contents in place.
     */
    private ArrayList<IntegralTask> integralTaskList2 = new ArrayList<IntegralTask>();
    private IntegralTaskAdapter adapter2;

    /**
     * Status strings copied from the sign-in response. remainderDays drives the progress track.
     * The receive and status fields use "1" for an open action and "2" for a done one, and each
     * tap handler sends its request only on "1". A field keeps its old value when a response omits
     * its key.
     */
    private String remainderDays = "0";
    private String integralReceive = "0";
    private String drawReceive = "0";
    private String redPacketReceive = "0";
    private String realNameStatus = "";
    private String wxBindStatus = "";
    /**
     * Description text from the sign-in response. The info icon opens a popup only once this text
     * is non-empty, so taps before the first successful load do nothing.
     */
    private String explain = "";

    /**
     * The most recently created popup of each kind. Each alert method overwrites its field, and
     * the popup's Handler reads the field when a message arrives, so a message dismisses whichever
     * popup the field points to at that moment.
     */
    private RedPackagePopup redPackagePopup;
    private SignInDescriptionPopup descriptionPopup;
    private SignInPopup signInPopup;
    /**
     * Views of the seven-step sign-in track, all found in initQdView. There are six marker images,
     * six round dots, seven upper line segments, seven labels and six extra _2 line views. resetQd
     * greys them all, and changeQd colours a leading run of them.
     */
    private ImageView qd_iv_1;
    private ImageView qd_iv_2;
    private ImageView qd_iv_3;
    private ImageView qd_iv_4;
    private ImageView qd_iv_5;
    private ImageView qd_iv_6;
    private View qd_view_line_1;
    private View qd_view_line_2;
    private View qd_view_line_3;
    private View qd_view_line_4;
    private View qd_view_line_5;
    private View qd_view_line_6;
    private View qd_view_line_7;
    private View qd_view_line_1_2;
    private View qd_view_line_2_2;
    private View qd_view_line_3_2;
    private View qd_view_line_4_2;
    private View qd_view_line_5_2;
    private View qd_view_line_6_2;
    private View qd_view_round_1;
    private View qd_view_round_2;
    private View qd_view_round_3;
    private View qd_view_round_4;
    private View qd_view_round_5;
    private View qd_view_round_6;

    private TextView tv_qd_1;
    private TextView tv_qd_2;
    private TextView tv_qd_3;
    private TextView tv_qd_4;
    private TextView tv_qd_5;
    private TextView tv_qd_6;
    private TextView tv_qd_7;

    /**
     * Draw icon at the end of the track. Tapping it claims the draw only when drawReceive is "1".
     * changeQd gives it its coloured image and a pulse at day 7 while the draw is unclaimed.
     */
    private ImageView iv_qd_cj;

    /**
     * Holds the rendered banner view. It is cleared on a load error and before each reload, and
     * its contents are replaced when a render succeeds.
     */
    private FrameLayout mBannerContainer;

    /**
     * The loader is created afresh on each loadBannerAD call. mTTAd holds the first ad from the
     * latest successful load, which is the one whose listener gets bound.
     */
    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds nothing of its own. The layout is inflated in createRootView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call comes before inflation, and this method then overwrites mRootView with
        // this fragment's own layout.
        super.createRootView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.layout_fragment_third, container, false);
        // Both setup methods read mRootView, so they must follow the inflate. initQdView ends in
        // resetQd, so the track shows all grey until the first signInfo response.
        initView();
        initQdView();
    }

    /**
     * Finds the header, list, button and banner views and attaches the listeners. The listeners
     * read the status fields only at tap time, so they always act on whatever the latest signInfo
     * response stored.
     */
    private void initView() {
        iv_gth = mRootView.findViewById(R.id.iv_gth);
        iv_gth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // explain stays empty until a sign-in response carries it, so an early tap opens
                // nothing.
                if (TextUtil.isNotEmpty(explain)) {
                    alertDescriptionPopup(explain);
                }
            }
        });

        list = (MyListView) mRootView.findViewById(R.id.list);
        adapter = new IntegralTaskAdapter(getActivity(), integralTaskList);
        // From here on the adapter shows integralTaskList, and getTaskList fills that list in
        // place.
        list.setAdapter(adapter);

        list2 = (MyListView) mRootView.findViewById(R.id.list2);
        adapter2 = new IntegralTaskAdapter(getActivity(), integralTaskList2);
        list2.setAdapter(adapter2);

        noBgNavigation = (RelativeLayout) mRootView.findViewById(R.id.nav);
        // The colour drawable is resolved once here and reused by every scroll event, which only
        // changes its alpha.
        mActionBarDrawable = getResources().getDrawable(R.color.advert_title_color_red_pri2);
        noBgNavigation.setBackgroundResource(R.color.transparent);

        scrollView = mRootView.findViewById(R.id.scrollview);
        scrollView.setOnScrollListener(new HoveringScrollview.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The fade runs over twice the bar's height. With a 60 px bar the target is 120. A
                // scrollY of 30 gives 30/120*255 = 63.75, which truncates to 63. A scrollY of 150
                // clamps to 120 and gives 255. Negative overscroll clamps to 0.
                int targetHeight = 2 * noBgNavigation.getHeight();
                int alpha = (int) ((float) Math.min(Math.max(scrollY, 0), targetHeight) / targetHeight * 255f);
                // Before layout the bar height is 0, so 0f/0 gives NaN, and casting NaN to int
                // gives 0. This branch then forces 255 for any scrollY of 0 or more.
                if (scrollY >= targetHeight) {
                    alpha = 255;
                } else {
                    noBgNavigation.setBackgroundResource(R.color.transparent);
                }

                // The drawable is reattached on every scroll event and its alpha applied
                // afterwards, so the bar shows the title colour at the computed opacity.
                noBgNavigation.setBackground(mActionBarDrawable);
                mActionBarDrawable.setAlpha(alpha);
            }
        });

        btn_qd = mRootView.findViewById(R.id.btn_qd);
        btn_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce: a tap counts only if more than interval ms have passed since the last
                // accepted tap on any debounced handler, and accepting it moves firstTime forward.
                // Example: with a tap accepted at t=5000, a tap at t=5800 is dropped and one at
                // t=6001 signs in.
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                    signIn();
                }
            }
        });

        // Header texts that signInfo fills: points, sign-in count and today's sign-in state.
        tv_jfb = mRootView.findViewById(R.id.tv_jfb);
        tv_qdts = mRootView.findViewById(R.id.tv_qdts);
        tv_sfqd = mRootView.findViewById(R.id.tv_sfqd);

        // Message dot. onResume and lazyLoad hide it only when the user's message status is "0".
        view_xxzx = mRootView.findViewById(R.id.view_xxzx);

        ll_xxzx = (RelativeLayout) mRootView.findViewById(R.id.ll_xxzx);
        ll_xxzx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                    // Uses the same shared debounce, so opening the message center also briefly
                    // blocks the sign-in and claim buttons.
                    toActivity(getActivity(), MessageCenterViewPagerActivity.class);
                }
            }
        });

        // Profile texts and avatar, filled from the User singleton in onResume and lazyLoad rather
        // than from a network response.
        tv_name = mRootView.findViewById(R.id.tv_name);
        tv_mobile = mRootView.findViewById(R.id.tv_mobile);
        image_head = mRootView.findViewById(R.id.image_head);

        // Four action buttons. Their looks are set by signInfo, and each tap handler checks its
        // own status field.
        btn_two_jf = mRootView.findViewById(R.id.btn_two_jf);
        btn_two_hb = mRootView.findViewById(R.id.btn_two_hb);
        btn_three = mRootView.findViewById(R.id.btn_three);
        btn_four = mRootView.findViewById(R.id.btn_four);

        btn_two_jf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                    // Only "1" sends the points claim. With "2" or any other value the tap does
                    // nothing, although the debounce timestamp has already moved forward.
                    if ("1".equals(integralReceive)) {
                        receiveIntegral();
                    }
                }
            }
        });

        btn_two_hb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                    // Same gate for the red packet. On success, receiveRedPackage shows the amount
                    // in a popup.
                    if ("1".equals(redPacketReceive)) {
                        receiveRedPackage();
                    }
                }
            }
        });

        btn_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                    // On "1", asks the share SDK for the WEIXIN user's info with authorisation
                    // required. The result goes to the shared authListener, whose onComplete
                    // passes the openid to toWxBind.
                    if ("1".equals(wxBindStatus)) {
                        UMShareConfig config = new UMShareConfig();
                        config.isNeedAuthOnGetUserInfo(true);
                        UMShareAPI.get(getActivity()).setShareConfig(config);
                        UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
                    }
                }
            }
        });

        btn_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                    // Verification opens its own screen. When the user returns, onResume runs
                    // signInfo again, and that refresh is what updates btn_four's look.
                    if ("1".equals(realNameStatus)) {
                        toActivity(getActivity(), CertificationActivity.class);
                    }
                }
            }
        });

        // Container for the banner. It is filled only by bindAdListener's render callback.
        mBannerContainer = mRootView.findViewById(R.id.banner_container);
    }

    /**
     * 加载Banner广告
     */
    private void loadBannerAD() {
        // Requests one express banner. The express view size of 540x75 and the image size of
        // 1080x150 share the same 7.2:1 ratio. Results come back through the listener below.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getActivity());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(540, 75)
                .setImageAcceptedSize(1080, 150)
                .build();

        // 异步请求广告，结果回调在onNativeExpressAdLoad()中
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.d("advert_log", "load error : " + code + ", " + message);
                // Clearing on error means a failed load never leaves an old banner on screen.
                mBannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list leaves the container as it was.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used, which matches setAdCount(1). The listener is bound
                // before render() so the render result, which places the view, reaches it.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                mTTAd.render();
            }
        });
    }

    /**
     * Only render success has an effect here: the rendered view replaces whatever the container
     * held. Clicks, shows and render failures are ignored, so after a failed render the container
     * stays as lazyLoad left it, which is empty.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(view);
            }
        });

    }

    /**
     * Fetches the tasks of type "1" into integralTaskList. Retrofit on Android delivers callbacks
     * on the main thread, which is why the handler can touch the adapter directly.
     */
    public void getTaskList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        Call<ResponseBody> call = RetrofitHelper.getInstance().getTaskCenterData().getTaskList(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For an unsuccessful HTTP status Retrofit's body() is null. The exception
                    // that follows, like any JSON error, is logged by the catch block, and the
                    // finally block still runs.
                    String re = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(re)) {
                        JSONObject json = new JSONObject(re);
                        if (json != null) {
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            // checkResult receives the code and message before this handler
                            // branches on the code.
                            checkResult(result);
                            if ("200".equals(json.getString("code"))) {
                                // getJSONArray throws when "data" is absent, and that happens
                                // before the clear. So a "200" response without data keeps the
                                // previous tasks, while an empty array empties the list.
                                JSONArray dataArray = json.getJSONArray("data");
                                integralTaskList.clear();
                                if (dataArray != null && dataArray.length() > 0) {
                                    List<IntegralTask> taskList = GsonUtil.jsonToBeanList(dataArray, IntegralTask.class);
                                    ArrayList<IntegralTask> dataList = (ArrayList<IntegralTask>) taskList;
                                    // Appended right after the clear, so the list holds exactly
                                    // the latest response's items.
                                    integralTaskList.addAll(dataList);
                                }
                            } else {
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(getActivity(), result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("advert_log", "Exception = " + e.getMessage());
                } finally {
                    // Runs on success, on error codes and on exceptions alike, so the adapter is
                    // always notified, even when nothing changed.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a transport failure the error is only logged, and both lists keep their
                // previous contents.
                Log.d("advert_log", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * Same flow as getTaskList, but with type "2": it fills integralTaskList2 and notifies
     * adapter2.
     */
    public void getTaskList2() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        Call<ResponseBody> call = RetrofitHelper.getInstance().getTaskCenterData().getTaskList(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String re = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(re)) {
                        JSONObject json = new JSONObject(re);
                        if (json != null) {
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            checkResult(result);
                            if ("200".equals(json.getString("code"))) {
                                JSONArray dataArray = json.getJSONArray("data");
                                integralTaskList2.clear();
                                if (dataArray != null && dataArray.length() > 0) {
                                    List<IntegralTask> taskList = GsonUtil.jsonToBeanList(dataArray, IntegralTask.class);
                                    ArrayList<IntegralTask> dataList = (ArrayList<IntegralTask>) taskList;
                                    integralTaskList2.addAll(dataList);
                                }
                            } else {
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(getActivity(), result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("advert_log", "Exception = " + e.getMessage());
                } finally {
                    adapter2.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("advert_log", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * 签到信息
     */
    public void signInfo() {
        // The central refresh. On "200" it updates the header texts, stores each status key that
        // is present, copies the bind and verification status into the User singleton, redraws the
        // track and restyles the four buttons. There is no finally block, so any exception stops
        // the updates partway through.
        HashMap<String, String> params = new HashMap<>();
        params.put("text", "text");
        Call<ResponseBody> call = RetrofitHelper.getInstance().getTaskCenterData().signInfo(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String re = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(re)) {
                        JSONObject json = new JSONObject(re);
                        if (json != null) {
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            checkResult(result);
                            if ("200".equals(json.getString("code"))) {
                                // A missing "data" object throws here, so none of the views below
                                // change.
                                JSONObject dataObject = json.getJSONObject("data");
                                if (dataObject != null) {

                                    if (dataObject.has("integral")) {
                                        String integral = dataObject.getString("integral");
                                        if (TextUtil.isNotEmpty(integral)) {
                                            // An empty value leaves the previous points text,
                                            // which lazyLoad may have filled from the User
                                            // singleton.
                                            tv_jfb.setText(integral);
                                        }
                                    }

                                    if (dataObject.has("continueSignMonth")) {
                                        String continueSignMonth = dataObject.getString("continueSignMonth");
                                        if (TextUtil.isNotEmpty(continueSignMonth)) {
                                            // The count is wrapped in fixed prefix and suffix
                                            // text. An empty value leaves the previous text in
                                            // place.
                                            tv_qdts.setText("累计签到" + continueSignMonth + "天");
                                        }
                                    }

                                    if (dataObject.has("signToday")) {
                                        String signToday = dataObject.getString("signToday");
                                        if (TextUtil.isNotEmpty(signToday)) {
                                            // Only "1" shows the signed-in texts. Any other
                                            // non-empty value shows the not-signed texts and the
                                            // sign-in label.
                                            if ("1".equals(signToday)) {
                                                tv_sfqd.setText("今日已签到");
                                                btn_qd.setText("已签到");
                                            } else {
                                                tv_sfqd.setText("今日未签到");
                                                btn_qd.setText("点击签到");
                                            }
                                        }
                                    }

                                    // From here on, a key that is absent leaves its field
                                    // unchanged, so a partial response mixes old and new state.
                                    if (dataObject.has("remainder")) {
                                        remainderDays = dataObject.getString("remainder");
                                    }

                                    if (dataObject.has("integralReceive")) {
                                        integralReceive = dataObject.getString("integralReceive");
                                    }

                                    if (dataObject.has("drawReceive")) {
                                        drawReceive = dataObject.getString("drawReceive");
                                    }

                                    if (dataObject.has("redPacketReceive")) {
                                        redPacketReceive = dataObject.getString("redPacketReceive");
                                    }

                                    if (dataObject.has("realNameStatus")) {
                                        realNameStatus = dataObject.getString("realNameStatus");
                                    }

                                    if (dataObject.has("wxBindStatus")) {
                                        wxBindStatus = dataObject.getString("wxBindStatus");
                                    }

                                    // These are written whenever data is present, even if neither
                                    // key was in it. In that case the User singleton gets the
                                    // values kept from earlier responses, or empty strings at
                                    // first.
                                    User.getUser().setWxBindStatus(wxBindStatus);
                                    User.getUser().setRealNameStatus(realNameStatus);

                                    if (dataObject.has("explain")) {
                                        explain = dataObject.getString("explain");
                                    }

                                    // remainderDays is parsed and turned back into a string, so
                                    // changeQd matches its cases on a normalised number: "03"
                                    // becomes "3". A non-numeric value throws
                                    // NumberFormatException, which the outer catch logs, and the
                                    // track and every button update below are skipped. The default
                                    // of 1 applies only when remainderDays is empty.
                                    int signDays = 1;
                                    if (TextUtil.isNotEmpty(remainderDays)) {
                                        signDays = Integer.parseInt(remainderDays);
                                    }
                                    changeQd("" + signDays);

                                    // Claim buttons have three looks. "1" gives blue with the
                                    // claim label, "2" gives grey with the claimed label, and any
                                    // other value gives grey with the claim label. The tap
                                    // handlers also require "1", so look and behaviour agree.
                                    if ("1".equals(integralReceive)) {//未领取
                                        btn_two_jf.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_12_bg_selector));
                                        btn_two_jf.setText("领取");
                                    } else if ("2".equals(integralReceive)) {//已领取
                                        btn_two_jf.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_12_bg_selector));
                                        btn_two_jf.setText("已领取");
                                    } else {
                                        btn_two_jf.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_12_bg_selector));
                                        btn_two_jf.setText("领取");
                                    }

                                    // The red-packet button follows the same three-way rule as the
                                    // points button.
                                    if ("1".equals(redPacketReceive)) {//未领取
                                        btn_two_hb.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_12_bg_selector));
                                        btn_two_hb.setText("领取");
                                    } else if ("2".equals(redPacketReceive)) {//已领取
                                        btn_two_hb.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_12_bg_selector));
                                        btn_two_hb.setText("已领取");
                                    } else {
                                        btn_two_hb.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_12_bg_selector));
                                        btn_two_hb.setText("领取");
                                    }

                                    // The bind and verification buttons have no fallback branch. A
                                    // value other than "1" or "2" leaves whatever look the button
                                    // already had.
                                    if ("1".equals(wxBindStatus)) {//未绑定
                                        btn_three.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_12_bg_selector));
                                        btn_three.setText("绑定");
                                    } else if ("2".equals(wxBindStatus)) {//已绑定
                                        btn_three.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_12_bg_selector));
                                        btn_three.setText("已绑定");
                                    }

                                    if ("1".equals(realNameStatus)) {//未认证
                                        btn_four.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_12_bg_selector));
                                        btn_four.setText("认证");
                                    } else if ("2".equals(realNameStatus)) {//已认证
                                        btn_four.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_12_bg_selector));
                                        btn_four.setText("已认证");
                                    }
                                }
                            } else {
                                // A non-200 code shows the server message, if there is one, and
                                // changes nothing else.
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(getActivity(), result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("advert_log", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("advert_log", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * 领取积分
     */
    public void receiveIntegral() {
        // Sends the points claim. On "200" it calls signInfo, which is asynchronous, and shows the
        // server message straight away, so the toast appears before the button turns grey.
        HashMap<String, String> params = new HashMap<>();
        params.put("text", "text");
        Call<ResponseBody> call = RetrofitHelper.getInstance().getTaskCenterData().receiveIntegral(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String re = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(re)) {
                        JSONObject json = new JSONObject(re);
                        if (json != null) {
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            checkResult(result);
                            if ("200".equals(json.getString("code"))) {
                                // The refresh sets integralReceive from the server, and that value
                                // decides whether another tap can send a claim.
                                signInfo();
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(getActivity(), result.getMsg());
                                }
                            } else {
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(getActivity(), result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("advert_log", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("advert_log", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * 领取抽奖
     */
    public void receiveDraw() {
        // Sends the draw claim. On success it refreshes and switches the draw icon to its grey
        // image at once.
        HashMap<String, String> params = new HashMap<>();
        params.put("text", "text");
        Call<ResponseBody> call = RetrofitHelper.getInstance().getTaskCenterData().receiveDraw(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String re = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(re)) {
                        JSONObject json = new JSONObject(re);
                        if (json != null) {
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            checkResult(result);
                            if ("200".equals(json.getString("code"))) {
                                signInfo();
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(getActivity(), result.getMsg());
                                }

                                // resetQd changes only the icon's visibility, and changeQd
                                // restores the coloured image only at day 7 while drawReceive is
                                // "1". So this grey image stays once the refreshed status is no
                                // longer "1".
                                iv_qd_cj.setBackgroundResource(R.mipmap.img_my_qd_cj_grey);

                            } else {
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(getActivity(), result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("advert_log", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("advert_log", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * 领取红包
     */
    public void receiveRedPackage() {
        // Sends the red-packet claim. On success it reads data.redPackage and shows it in a popup.
        HashMap<String, String> params = new HashMap<>();
        params.put("text", "text");
        Call<ResponseBody> call = RetrofitHelper.getInstance().getTaskCenterData().receiveRedPackage(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String re = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(re)) {
                        JSONObject json = new JSONObject(re);
                        if (json != null) {
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            checkResult(result);
                            if ("200".equals(json.getString("code"))) {
                                // The popup below opens in this same main-thread callback, so it
                                // always appears before the refreshed status arrives.
                                signInfo();
                                JSONObject jsonObject = json.getJSONObject("data");
                                if (jsonObject != null) {
                                    // A missing "redPackage" key throws here, and the catch block
                                    // logs it, so no popup is shown.
                                    String redPackage = jsonObject.getString("redPackage");
                                    alertRedPackagePopup(redPackage);
                                }
                            } else {
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(getActivity(), result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("advert_log", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("advert_log", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * 签到
     */
    public void signIn() {
        // Sends the sign-in request. On success it shows the count popup and then refreshes
        // through signInfo.
        HashMap<String, String> params = new HashMap<>();
        params.put("text", "text");
        Call<ResponseBody> call = RetrofitHelper.getInstance().getTaskCenterData().signIn(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String re = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(re)) {
                        JSONObject json = new JSONObject(re);
                        if (json != null) {
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            checkResult(result);
                            if ("200".equals(json.getString("code"))) {
                                // The count is remainderDays as stored by the previous signInfo,
                                // plus one for today's sign-in. A remainder of "2" gives 3, and an
                                // empty remainder gives 1. A non-numeric value throws, so neither
                                // the popup nor the refresh happens.
                                int signDays = 1;
                                if (TextUtil.isNotEmpty(remainderDays)) {
                                    signDays = 1 + Integer.parseInt(remainderDays);
                                }
                                alertQdPopup(signDays);
                                // This pulls the new remainder and redraws the track. It runs
                                // after the count is computed, but since it is asynchronous, its
                                // result cannot affect the popup either way.
                                signInfo();
                            } else {
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(getActivity(), result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("advert_log", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("advert_log", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * Creates a new popup on each call and centres it on the activity's decor view. Because it is
     * neither focusable nor outside-touchable, a tap outside does not close it. It closes through
     * the Handler assigned below.
     */
    public void alertRedPackagePopup(String alertText) {
        redPackagePopup = new RedPackagePopup(getActivity());
        redPackagePopup.setAlertText(alertText);
        redPackagePopup.setFocusable(false);
        redPackagePopup.setOutsideTouchable(false);
        redPackagePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        redPackagePopup.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Both message codes handled here dismiss the popup if it is still showing. Any
                // other code is ignored.
                switch (msg.what) {
                    case 10100:
                        if (redPackagePopup != null && redPackagePopup.isShowing()) {
                            redPackagePopup.dismiss();
                        }
                        break;
                    case 10101:
                        if (redPackagePopup != null && redPackagePopup.isShowing()) {
                            redPackagePopup.dismiss();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Shows the explain text. Unlike the red-packet popup, it keeps the popup's default focus and
     * outside-touch settings.
     */
    public void alertDescriptionPopup(String alertText) {
        descriptionPopup = new SignInDescriptionPopup(getActivity());
        descriptionPopup.setAlertText(alertText);
        descriptionPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Reads descriptionPopup from the field, so a message affects the most recently opened
        // description popup.
        descriptionPopup.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10100:
                        if (descriptionPopup != null && descriptionPopup.isShowing()) {
                            descriptionPopup.dismiss();
                        }
                        break;
                    case 10101:
                        if (descriptionPopup != null && descriptionPopup.isShowing()) {
                            descriptionPopup.dismiss();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Puts days into a fixed sentence that also mentions the seven-day goal. signIn passes the
     * previous count plus one.
     */
    public void alertQdPopup(int days) {
        signInPopup = new SignInPopup(getActivity());
        String text = "已签到" + days + "天，继续加油，签满7天即可抽取现金大奖";
        signInPopup.setAlertText(text);
        signInPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Same two-code dismissal as the other popups, acting on whichever popup signInPopup
        // currently holds.
        signInPopup.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10100:
                        if (signInPopup != null && signInPopup.isShowing()) {
                            signInPopup.dismiss();
                        }
                        break;
                    case 10101:
                        if (signInPopup != null && signInPopup.isShowing()) {
                            signInPopup.dismiss();
                        }
                        break;
                }
            }
        };
    }

    /**
     * 给view添加重复的缩放动画
     */
    public void startValueAnimatorAnim(final View v) {
        // Runs the value from 0 to 100 each second and maps it to a scale of 0.5 + p/200, so the
        // view grows from half size to full size; for example, p = 50 gives 0.75. A repeat count
        // of 10 means 11 runs, about 11 s, and each RESTART snaps back to 0.5. The animator is not
        // stored, so this class cannot cancel it.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 100);
        //动画时长1s
        valueAnimator.setDuration(1000);
        valueAnimator.setRepeatCount(10);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        //添加监听器
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                //设置图片缩放
                v.setScaleX(0.5f + progress / 200);
                v.setScaleY(0.5f + progress / 200);
            }
        });
        //启动动画
        valueAnimator.start();
    }

    /**
     * Finds the track views and the draw icon, wires the draw tap, and then calls resetQd. resetQd
     * dereferences every view found here, so it must stay last.
     */
    private void initQdView() {
        qd_iv_1 = mRootView.findViewById(R.id.qd_iv_1);
        qd_iv_2 = mRootView.findViewById(R.id.qd_iv_2);
        qd_iv_3 = mRootView.findViewById(R.id.qd_iv_3);
        qd_iv_4 = mRootView.findViewById(R.id.qd_iv_4);
        qd_iv_5 = mRootView.findViewById(R.id.qd_iv_5);
        qd_iv_6 = mRootView.findViewById(R.id.qd_iv_6);
        iv_qd_cj = mRootView.findViewById(R.id.iv_qd_cj);

        iv_qd_cj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                    // The draw is claimed only when drawReceive is "1". The debounce timestamp
                    // moves forward either way.
                    if ("1".equals(drawReceive)) {//未领取
                        receiveDraw();
                    }
                }
            }
        });

        qd_view_line_1 = mRootView.findViewById(R.id.qd_view_line_1);
        qd_view_line_2 = mRootView.findViewById(R.id.qd_view_line_2);
        qd_view_line_3 = mRootView.findViewById(R.id.qd_view_line_3);
        qd_view_line_4 = mRootView.findViewById(R.id.qd_view_line_4);
        qd_view_line_5 = mRootView.findViewById(R.id.qd_view_line_5);
        qd_view_line_6 = mRootView.findViewById(R.id.qd_view_line_6);
        qd_view_line_7 = mRootView.findViewById(R.id.qd_view_line_7);

        qd_view_line_1_2 = mRootView.findViewById(R.id.qd_view_line_1_2);
        qd_view_line_2_2 = mRootView.findViewById(R.id.qd_view_line_2_2);
        qd_view_line_3_2 = mRootView.findViewById(R.id.qd_view_line_3_2);
        qd_view_line_4_2 = mRootView.findViewById(R.id.qd_view_line_4_2);
        qd_view_line_5_2 = mRootView.findViewById(R.id.qd_view_line_5_2);
        qd_view_line_6_2 = mRootView.findViewById(R.id.qd_view_line_6_2);

        qd_view_round_1 = mRootView.findViewById(R.id.qd_view_round_1);
        qd_view_round_2 = mRootView.findViewById(R.id.qd_view_round_2);
        qd_view_round_3 = mRootView.findViewById(R.id.qd_view_round_3);
        qd_view_round_4 = mRootView.findViewById(R.id.qd_view_round_4);
        qd_view_round_5 = mRootView.findViewById(R.id.qd_view_round_5);
        qd_view_round_6 = mRootView.findViewById(R.id.qd_view_round_6);

        tv_qd_1 = mRootView.findViewById(R.id.tv_qd_1);
        tv_qd_2 = mRootView.findViewById(R.id.tv_qd_2);
        tv_qd_3 = mRootView.findViewById(R.id.tv_qd_3);
        tv_qd_4 = mRootView.findViewById(R.id.tv_qd_4);
        tv_qd_5 = mRootView.findViewById(R.id.tv_qd_5);
        tv_qd_6 = mRootView.findViewById(R.id.tv_qd_6);
        tv_qd_7 = mRootView.findViewById(R.id.tv_qd_7);

        resetQd();
    }

    private void changeQd(String days) {

        resetQd();

        switch (days) {
            // "0" keeps the reset state: all grey and no marker shown.
            case "0"://未签到状态
                break;
            case "1":
                //展示img
                qd_iv_1.setVisibility(View.VISIBLE);

                // The first line segment gets a drawable, while the later segments get a plain
                // colour.
                qd_view_line_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector_l));
                qd_view_round_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                tv_qd_1.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                break;
            case "2":
                //展示img
                qd_iv_2.setVisibility(View.VISIBLE);

                qd_view_line_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector_l));
                qd_view_round_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_2.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                tv_qd_1.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_2.setTextColor(getActivity().getResources().getColor(R.color.color_title));

                // Each _2 line is coloured only once the step after it is reached, which is why
                // day n colours n-1 of them.
                qd_view_line_1_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));

                break;
            case "3":
                //展示img
                qd_iv_3.setVisibility(View.VISIBLE);

                qd_view_line_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector_l));
                qd_view_round_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_2.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_3.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_3.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                tv_qd_1.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_2.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_3.setTextColor(getActivity().getResources().getColor(R.color.color_title));

                qd_view_line_1_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_2_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                break;
            case "4":
                //展示img
                qd_iv_4.setVisibility(View.VISIBLE);

                qd_view_line_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector_l));
                qd_view_round_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_2.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_3.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_3.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_4.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_4.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                tv_qd_1.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_2.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_3.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_4.setTextColor(getActivity().getResources().getColor(R.color.color_title));

                qd_view_line_1_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_2_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_3_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));

                break;
            case "5":
                //展示img
                qd_iv_5.setVisibility(View.VISIBLE);

                qd_view_line_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector_l));
                qd_view_round_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_2.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_3.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_3.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_4.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_4.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_5.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_5.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                tv_qd_1.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_2.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_3.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_4.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_5.setTextColor(getActivity().getResources().getColor(R.color.color_title));

                qd_view_line_1_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_2_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_3_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_4_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));

                break;
            case "6":
                //展示img
                qd_iv_6.setVisibility(View.VISIBLE);

                qd_view_line_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector_l));
                qd_view_round_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_2.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_3.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_3.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_4.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_4.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_5.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_5.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_6.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_6.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                tv_qd_1.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_2.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_3.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_4.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_5.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_6.setTextColor(getActivity().getResources().getColor(R.color.color_title));

                qd_view_line_1_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_2_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_3_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_4_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_5_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));

                break;
            // Day 7 lights every line, _2 line and label but shows no marker image. The dots go
            // only up to 6, because there are six dot fields.
            case "7":
                qd_view_line_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector_l));
                qd_view_round_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_2.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_3.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_3.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_4.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_4.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_5.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_5.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_6.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_6.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_7.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));

                tv_qd_1.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_2.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_3.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_4.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_5.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_6.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_7.setTextColor(getActivity().getResources().getColor(R.color.color_title));

                qd_view_line_1_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_2_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_3_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_4_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_5_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_6_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));

                // The coloured image and pulse appear only while the draw is still unclaimed.
                // Otherwise the icon keeps whatever image it had, such as the grey one set by
                // receiveDraw.
                if ("1".equals(drawReceive)) {//未领取
                    iv_qd_cj.setBackgroundResource(R.mipmap.img_my_qd_cj);
                    startValueAnimatorAnim(iv_qd_cj);
                }
                break;
            // Any other string, such as "8" or "-1", lights the full track like day 7, but leaves
            // the draw icon's image unchanged and unanimated.
            default:
                qd_view_line_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector_l));
                qd_view_round_1.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_2.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_3.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_3.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_4.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_4.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_5.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_5.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_6.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_round_6.setBackground(getActivity().getResources().getDrawable(R.drawable.red_20_bg_selector));

                qd_view_line_7.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));

                qd_view_line_1_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_2_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_3_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_4_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_5_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));
                qd_view_line_6_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_ff5e53));

                tv_qd_1.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_2.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_3.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_4.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_5.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_6.setTextColor(getActivity().getResources().getColor(R.color.color_title));
                tv_qd_7.setTextColor(getActivity().getResources().getColor(R.color.color_title));

                break;
        }
    }

    /**
     * Returns the track to grey and hides all six markers. It shows the draw icon but leaves its
     * background image untouched, so the image set by receiveDraw or changeQd survives a reset.
     */
    private void resetQd() {
        qd_iv_1.setVisibility(View.INVISIBLE);
        qd_iv_2.setVisibility(View.INVISIBLE);
        qd_iv_3.setVisibility(View.INVISIBLE);
        qd_iv_4.setVisibility(View.INVISIBLE);
        qd_iv_5.setVisibility(View.INVISIBLE);
        qd_iv_6.setVisibility(View.INVISIBLE);

        iv_qd_cj.setVisibility(View.VISIBLE);

        // As in changeQd, the first segment uses a drawable while the rest use plain colours, so
        // the two methods must stay paired when the styling changes.
        qd_view_line_1.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_20_bg_selector_l));

        qd_view_line_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_gray));

        qd_view_line_3.setBackgroundColor(getActivity().getResources().getColor(R.color.color_gray));

        qd_view_line_4.setBackgroundColor(getActivity().getResources().getColor(R.color.color_gray));

        qd_view_line_5.setBackgroundColor(getActivity().getResources().getColor(R.color.color_gray));

        qd_view_line_6.setBackgroundColor(getActivity().getResources().getColor(R.color.color_gray));

        qd_view_line_7.setBackgroundColor(getActivity().getResources().getColor(R.color.color_gray));

        qd_view_line_1_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_gray));
        qd_view_line_2_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_gray));
        qd_view_line_3_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_gray));
        qd_view_line_4_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_gray));
        qd_view_line_5_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_gray));
        qd_view_line_6_2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_gray));

        qd_view_round_1.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_20_bg_selector));
        qd_view_round_2.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_20_bg_selector));
        qd_view_round_3.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_20_bg_selector));
        qd_view_round_4.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_20_bg_selector));
        qd_view_round_5.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_20_bg_selector));
        qd_view_round_6.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_20_bg_selector));

        tv_qd_1.setTextColor(getActivity().getResources().getColor(R.color.color_afafaf));
        tv_qd_2.setTextColor(getActivity().getResources().getColor(R.color.color_afafaf));
        tv_qd_3.setTextColor(getActivity().getResources().getColor(R.color.color_afafaf));
        tv_qd_4.setTextColor(getActivity().getResources().getColor(R.color.color_afafaf));
        tv_qd_5.setTextColor(getActivity().getResources().getColor(R.color.color_afafaf));
        tv_qd_6.setTextColor(getActivity().getResources().getColor(R.color.color_afafaf));
        tv_qd_7.setTextColor(getActivity().getResources().getColor(R.color.color_afafaf));
    }

    /**
     * Sends the openid from the auth callback. On "200" it marks the User singleton as bound ("2")
     * and greys btn_three at once. It then calls signInfo, whose response restyles the button
     * again from the server's wxBindStatus.
     */
    private void toWxBind(String openid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("openId", openid);
        Call<ResponseBody> call = RetrofitHelper.getInstance().getMyData().toWxBind(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String re = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(re)) {
                        JSONObject json = new JSONObject(re);
                        if (json != null) {
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            checkResult(result);
                            if ("200".equals(json.getString("code"))) {
                                User.getUser().setWxBindStatus("2");
                                btn_three.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_12_bg_selector));
                                btn_three.setText("已绑定");
                                signInfo();
                                // Unlike the other success paths, this toast is shown without
                                // checking whether the message is empty.
                                toast(getActivity(), result.getMsg());
                            } else {
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(getActivity(), result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("advert_log", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("advert_log", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * Shared by btn_three's platform-info request and created along with the fragment, so it
     * exists before any tap.
     */
    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // If the returned map has no "openid" entry, null is put into the request parameters
            // as openId.
            String openid = data.get("openid");
            toWxBind(openid);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Shows the SDK's error message. The button keeps its "1" look, so the user can tap to
            // try again.
            Toast.makeText(getActivity(), "授权失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getActivity(), "取消授权", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Every resume fetches the sign-in data and both task lists again and redraws the profile
     * header from the User singleton, so the screen updates after returning from the message
     * center or verification.
     */
    @Override
    public void onResume() {
        super.onResume();
        signInfo();
        getTaskList();
        getTaskList2();

        if (TextUtil.isNotEmpty(User.getUser().getNickName())) {
            tv_name.setText(User.getUser().getNickName());
        }

        // The phone is masked only when it has exactly 11 characters: "12345678901" shows as
        // "123****8901". Other lengths leave the previous text.
        if (TextUtil.isNotEmpty(User.getUser().getPhone()) && User.getUser().getPhone().length() == 11) {
            tv_mobile.setText(User.getUser().getPhone().substring(0, 3) + "****" + User.getUser().getPhone().substring(7, 11));
        }

        ImageLoaderUtil.load(getActivity(), User.getUser().getHeadImg(), R.mipmap.q04, image_head);

        // Only "0" hides the dot. A null or any other value shows it.
        if ("0".equals(User.getUser().getMessageStatus())) {
            view_xxzx.setVisibility(View.GONE);
        } else {
            view_xxzx.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeats the header refresh and also shows the points cached in the User singleton until
     * signInfo replaces them.
     */
    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        if ("0".equals(User.getUser().getMessageStatus())) {
            view_xxzx.setVisibility(View.GONE);
        } else {
            view_xxzx.setVisibility(View.VISIBLE);
        }

        if (TextUtil.isNotEmpty(User.getUser().getNickName())) {
            tv_name.setText(User.getUser().getNickName());
        }

        if (TextUtil.isNotEmpty(User.getUser().getPhone()) && User.getUser().getPhone().length() == 11) {
            tv_mobile.setText(User.getUser().getPhone().substring(0, 3) + "****" + User.getUser().getPhone().substring(7, 11));
        }

        ImageLoaderUtil.load(getActivity(), User.getUser().getHeadImg(), R.mipmap.q04, image_head);

        if (TextUtil.isNotEmpty(User.getUser().getIntegral())) {
            tv_jfb.setText(User.getUser().getIntegral());
        }

        // Clearing first means that if the new ad fails or never renders, the container stays
        // empty instead of showing the previous banner.
        mBannerContainer.removeAllViews();
        loadBannerAD();

        // The network loads run once, when the base class reports the view prepared and visible
        // and nothing has loaded yet. Setting mHasLoadedOnce before the calls keeps a later
        // lazyLoad from repeating them, although onResume still fetches again on every resume.
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            mHasLoadedOnce = true;
            signInfo();
            getTaskList();
            getTaskList2();
        }
    }
}
