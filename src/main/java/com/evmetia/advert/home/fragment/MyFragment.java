/*
 * Backs the "我的" tab. createRootView inflates the layout, looks up the widgets, attaches click
 * handlers and adds a scroll listener that fades in a red title bar. lazyLoad fetches the user
 * profile into the User singleton and fills the header widgets, sets the message dot from the
 * stored message status and requests one banner ad. If the ad load fails, a fallback entry that
 * jumps back to the home tab is shown instead. onResume repeats the profile fetch and the dot
 * update. The contact button fetches a QQ number from the server and opens a chat when the QQ
 * client can handle it.
 */
package com.evmetia.advert.home.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evmetia.advert.R;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.home.HomeActivity;
import com.evmetia.advert.login.EditPersonInfoActivity;
import com.evmetia.advert.login.FeedbackActivity;
import com.evmetia.advert.login.MessageCenterViewPagerActivity;
import com.evmetia.advert.login.OrderListActivity;
import com.evmetia.advert.login.SetActivity;
import com.evmetia.advert.login.WalletActivity;
import com.evmetia.advert.login.address.EditAddressActivity;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.CommonUtil;
import com.evmetia.advert.util.ImageLoaderUtil;
import com.evmetia.advert.util.QQUtil;
import com.evmetia.advert.util.TTAdManagerHolder;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.CircleImageView;
import com.evmetia.advert.view.HoveringScrollview;
import com.evmetia.advert.view.JsBridgeWebViewActivity;
import com.evmetia.advert.view.NiceImageView;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的
 */
public class MyFragment extends HomeFragment {

    //标题栏
    private RelativeLayout noBgNavigation;
    /**
     * Title text that is visible only after the page is scrolled at least the fade distance, and
     * hidden otherwise.
     */
    private TextView title;

    private HoveringScrollview scrollView; //滑动控件
    /**
     * Drawable whose alpha tracks the scroll position and which is installed as the title bar
     * background on every scroll event.
     */
    private Drawable mActionBarDrawable; //默认背景
    private TTAdNative mTTAdNative; //广告管理者
    private TTNativeExpressAd mTTAd; //当前广告
    private FrameLayout mBannerContainer; //广告容器

    private LinearLayout ll_banner; //广告
    /**
     * Fallback entry, shown only when the banner ad fails to load and hidden again when an ad
     * arrives.
     */
    private LinearLayout ll_cj; //点击试一下 到主页
    private NiceImageView iv_fbcj; //点击试一下 到主页

    private CircleImageView image_head; //头像
    private TextView tv_name; //昵称
    private TextView tv_coin; //积分
    private TextView tv_user_id; //用户ID

    private TextView tv_money; //现金
    private TextView tv_fuka; //福卡

    private LinearLayout ll_wdqb; //我的钱包
    private Button btn_grxx; //编辑个人信息
    private LinearLayout ll_wtfk; //问题反馈
    private LinearLayout ll_lxkf; //联系客服
    private LinearLayout ll_wddd; //我的订单
    private LinearLayout ll_shdz; //收货地址
    private LinearLayout ll_yqhy; //邀请好友
    private LinearLayout ll_sz; //设置
    private RelativeLayout ll_xxzx; //消息中心
    /**
     * Red dot on the message centre entry, hidden when the stored message status is "0".
     */
    private View view_xxzx; //小红点

    //上次点击时间
    private long firstTime = 0;
    //时间间隔
    private long interval = 1000;

    /**
     * Only delegates. HomeFragment's onCreateView calls createRootView and then lazyLoad on first
     * creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Runs inside HomeFragment.onCreateView before lazyLoad, so every view that lazyLoad touches
     * (view_xxzx, mBannerContainer) must already be found here.
     */
    @Override
    protected void createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.createRootView(inflater, container, savedInstanceState);

        mRootView = inflater.inflate(R.layout.layout_fragment_my, container, false);

        // Has to follow the inflate, because initView looks up every widget in mRootView.
        initView();

        noBgNavigation = (RelativeLayout) mRootView.findViewById(R.id.nav);

        //默认背景
        mActionBarDrawable = getResources().getDrawable(R.color.advert_title_color_red_pri).mutate();
        // The red drawable above is mutate()d so that changing its alpha does not alter other
        // drawables loaded from the same colour resource. The bar starts transparent until the
        // first scroll event.
        noBgNavigation.setBackgroundResource(R.color.transparent);

        title = (TextView) mRootView.findViewById(R.id.title);

        scrollView = (HoveringScrollview) mRootView.findViewById(R.id.scrollview);
        //监听scrollview滑动情况
        scrollView.setOnScrollListener(new HoveringScrollview.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {

                // The fade runs over twice the bar's height. For a 100 px bar, fadeDistance is
                // 200, and scrollY 50 gives (50 / 200) * 255 = 63.75, truncated to 63. Negative
                // scrollY is clamped to 0. If the bar is not laid out yet (height 0), any scrollY
                // of 0 or more takes the first branch and alpha becomes 255.
                int fadeDistance = 2 * noBgNavigation.getHeight();
                int alpha = (int) ((float) Math.min(Math.max(scrollY, 0), fadeDistance) / fadeDistance * 255);
                // At or past the fade distance the bar is fully opaque and the title is shown.
                // Below it the title is hidden and alpha keeps the computed fraction.
                if (scrollY >= fadeDistance) {
                    alpha = 255;
                    title.setVisibility(View.VISIBLE);
                } else {
                    noBgNavigation.setBackgroundResource(R.color.transparent);
                    title.setVisibility(View.GONE);
                }

                //设置标题栏透明度
                noBgNavigation.setBackground(mActionBarDrawable);
                // The alpha is set on the drawable that was just installed as the background, so
                // the bar shows it at once.
                mActionBarDrawable.setAlpha(alpha);
            }
        });
    }

    /**
     * Finds the widgets and attaches the click handlers. Every handler shares the single firstTime
     * field, so an accepted tap on any entry blocks taps on all entries for interval (1000 ms).
     */
    private void initView() {
        ll_banner = (LinearLayout) mRootView.findViewById(R.id.ll_banner);
        ll_cj = (LinearLayout) mRootView.findViewById(R.id.ll_cj);
        iv_fbcj = (NiceImageView) mRootView.findViewById(R.id.iv_fbcj);
        iv_fbcj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //避免短时间重复点击
                long thisTime = System.currentTimeMillis();
                // Debounce. With firstTime = 10000, a tap at 10800 gives 800 ≤ 1000 and is ignored
                // with firstTime unchanged, while a tap at 11001 is accepted. Since firstTime
                // starts at 0, the first tap always passes.
                if (thisTime - firstTime <= interval) {
                    return;
                }
                // The window is measured from the last accepted tap only. The activity is then
                // cast to HomeActivity, so this fragment must be hosted by one.
                firstTime = thisTime;

                ((HomeActivity) getActivity()).switchToHomeAndDraw();
            }
        });

        // Same shared debounce as above, then opens the profile editor through the inherited
        // toActivity helper.
        btn_grxx = (Button) mRootView.findViewById(R.id.btn_grxx);
        btn_grxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //避免短时间重复点击
                long thisTime = System.currentTimeMillis();
                if (thisTime - firstTime <= interval) {
                    return;
                }
                firstTime = thisTime;

                // 编辑个人信息
                toActivity(getActivity(), EditPersonInfoActivity.class);
            }
        });

        ll_sz = (LinearLayout) mRootView.findViewById(R.id.ll_sz);
        ll_sz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //避免短时间重复点击
                long thisTime = System.currentTimeMillis();
                if (thisTime - firstTime <= interval) {
                    return;
                }
                firstTime = thisTime;

                // 设置
                toActivity(getActivity(), SetActivity.class);
            }
        });

        // Red dot view, toggled in lazyLoad and onResume, not when it is clicked.
        view_xxzx = (View) mRootView.findViewById(R.id.view_xxzx);
        ll_xxzx = (RelativeLayout) mRootView.findViewById(R.id.ll_xxzx);
        ll_xxzx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //避免短时间重复点击
                long thisTime = System.currentTimeMillis();
                if (thisTime - firstTime <= interval) {
                    return;
                }
                firstTime = thisTime;

                // 消息中心
                toActivity(getActivity(), MessageCenterViewPagerActivity.class);
            }
        });

        tv_name = (TextView) mRootView.findViewById(R.id.tv_name);
        tv_fuka = (TextView) mRootView.findViewById(R.id.tv_fuka);
        tv_user_id = (TextView) mRootView.findViewById(R.id.tv_user_id);
        tv_money = (TextView) mRootView.findViewById(R.id.tv_money);

        ll_wdqb = (LinearLayout) mRootView.findViewById(R.id.ll_wdqb);
        // Wallet entry, guarded by the same shared firstTime window.
        ll_wdqb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //避免短时间重复点击
                long thisTime = System.currentTimeMillis();
                if (thisTime - firstTime <= interval) {
                    return;
                }
                firstTime = thisTime;

                // 我的钱包
                toActivity(getActivity(), WalletActivity.class);
            }
        });

        tv_coin = (TextView) mRootView.findViewById(R.id.tv_coin);
        image_head = (CircleImageView) mRootView.findViewById(R.id.image_head);
        ll_yqhy = (LinearLayout) mRootView.findViewById(R.id.ll_yqhy);
        ll_wtfk = (LinearLayout) mRootView.findViewById(R.id.ll_wtfk);
        ll_lxkf = (LinearLayout) mRootView.findViewById(R.id.ll_lxkf);
        ll_wddd = (LinearLayout) mRootView.findViewById(R.id.ll_wddd);
        ll_shdz = (LinearLayout) mRootView.findViewById(R.id.ll_shdz);

        // Opens an in-app web page rather than a native screen. The URL is BASE_URL plus the
        // invite path with the current user's token as a query parameter, passed under the extra
        // key "weburl" with the page title under "title".
        ll_yqhy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //避免短时间重复点击
                long thisTime = System.currentTimeMillis();
                if (thisTime - firstTime <= interval) {
                    return;
                }
                firstTime = thisTime;

                //邀请好友
                Intent intent = new Intent(getActivity(), JsBridgeWebViewActivity.class);
                // 加载的url
                intent.putExtra("weburl", RetrofitHelper.BASE_URL + "page/invite/friend?token=" + User.getUser().getToken());
                intent.putExtra("title", "邀请好友");
                startActivity(intent);
                CommonUtil.startActivityAnim(getActivity());

            }
        });

        ll_wtfk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //避免短时间重复点击
                long thisTime = System.currentTimeMillis();
                if (thisTime - firstTime <= interval) {
                    return;
                }
                firstTime = thisTime;

                //问题反馈
                toActivity(getActivity(), FeedbackActivity.class);
            }
        });

        // Navigation here is asynchronous. The tap only starts the getServiceContact request, and
        // the chat opens later from its callback, if at all.
        ll_lxkf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //避免短时间重复点击
                long thisTime = System.currentTimeMillis();
                if (thisTime - firstTime <= interval) {
                    return;
                }
                firstTime = thisTime;

                //联系客服
                getServiceContact();
            }
        });

        ll_wddd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //避免短时间重复点击
                long thisTime = System.currentTimeMillis();
                if (thisTime - firstTime <= interval) {
                    return;
                }
                firstTime = thisTime;

                //我的订单
                toActivity(getActivity(), OrderListActivity.class);
            }
        });

        ll_shdz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //避免短时间重复点击
                long thisTime = System.currentTimeMillis();
                if (thisTime - firstTime <= interval) {
                    return;
                }
                firstTime = thisTime;

                //收货地址
                toActivity(getActivity(), EditAddressActivity.class);
            }
        });

        // Container that holds at most one rendered banner view. It is cleared before each load
        // and before each successful render.
        mBannerContainer = (FrameLayout) mRootView.findViewById(R.id.banner_container);
    }

    /**
     * Creates the ad loader from the host activity, then asks for one express banner. The accepted
     * sizes are 540 x 75 dp for the template view and 1080 x 150 for images, both a 7.2 : 1 ratio.
     * Results arrive in the listener below.
     */
    private void loadBannerAD() {
        //创建TTAdNative对象,banner广告context需要传入Activity对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getActivity());
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(540, 75) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(1080, 150)
                .build();
        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error clears any earlier ad view and swaps the banner row for the
                // fallback entry.
                Log.d("AdvertLog", "load error : " + code + ", " + message);
                mBannerContainer.removeAllViews();
                ll_banner.setVisibility(View.GONE);
                ll_cj.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result returns without touching visibility, so the banner and
                // fallback rows keep their previous state.
                if (ads == null || ads.size() == 0) {
                    return;
                }

                ll_cj.setVisibility(View.GONE);
                ll_banner.setVisibility(View.VISIBLE);
                // Only the first ad is used. The interaction listener is bound before render() so
                // the render-success callback is not missed.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                mTTAd.render();
            }
        });
    }

    /**
     * Only onRenderSuccess acts, by replacing the container's content with the rendered view.
     * Render failure, click and show events are ignored, so a failed render leaves the banner row
     * visible but empty.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(view);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }
        });
    }

    /**
     * 获取客服联系方式
     */
    public void getServiceContact() {
        // The request carries a single "text" entry with value "text". The result is handled
        // asynchronously in the callback.
        HashMap<String, String> map = new HashMap<>();
        map.put("text", "text");
        Call<ResponseBody> call = RetrofitHelper.getInstance().getMyData().getServiceContact(map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For non-2xx responses Retrofit's body() is null. The exception that follows
                    // ends in the catch below, which shows 操作失败, and so does a missing key read
                    // with getString.
                    String responseStr = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(responseStr)) {
                        JSONObject responseJsonObj = new JSONObject(responseStr);
                        if (null != responseJsonObj) {
                            // 错误码
                            String code = responseJsonObj.getString("code");
                            // 描述
                            String msg = responseJsonObj.getString("msg");

                            // The code and message are wrapped in a Result and handed to the
                            // inherited checkResult before the success test, so it sees every
                            // parsed response, not only failures.
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);

                            checkResult(result);

                            // Success is the string "200". Any other code falls to the else
                            // branch, which shows the server's message.
                            if ("200".equals(responseJsonObj.getString("code"))) {
                                JSONObject dataJsonObj = responseJsonObj.getJSONObject("data");
                                if (null != dataJsonObj) {
                                    if (TextUtil.isNotEmpty(dataJsonObj.getString("qq"))) {
                                        String qq = dataJsonObj.getString("qq");
                                        // The chat opens only if the QQ client is installed and
                                        // the mqqwpa chat intent resolves. Otherwise nothing is
                                        // shown to the user.
                                        if(QQUtil.isQQClientAvailable(getActivity())) {
                                            String url="mqqwpa://im/chat?chat_type=wpa&uin="+qq;
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            if(QQUtil.isValidIntent(getActivity(), intent)) {
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // An empty server message produces no toast, so a failed request
                                // can end silently.
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(getActivity(), result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("AdvertLog", "Exception = " + e.getMessage());
                    // Any exception in parsing or in the branches above, including a null body,
                    // ends here with a generic failure toast.
                    toast(getActivity(), "操作失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures are only logged, with no toast, unlike parse failures above.
                Log.d("AdvertLog", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // Uses the same code/msg/data envelope as getServiceContact. The data fields are copied
        // into the User singleton and then rendered into the header widgets.
        HashMap<String, String> map = new HashMap<>();
        map.put("text", "text");
        Call<ResponseBody> call = RetrofitHelper.getInstance().getLoginRegisterData().getUserInfo(map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String responseStr = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(responseStr)) {
                        JSONObject responseJsonObj = new JSONObject(responseStr);
                        if (null != responseJsonObj) {
                            // 错误码
                            String code = responseJsonObj.getString("code");
                            // 描述
                            String msg = responseJsonObj.getString("msg");

                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);

                            checkResult(result);

                            // Only code "200" updates User and the widgets. Otherwise the server
                            // message is toasted if it is non-empty.
                            if ("200".equals(responseJsonObj.getString("code"))) {
                                JSONObject dataJsonObj = responseJsonObj.getJSONObject("data");
                                if (null != dataJsonObj) {
                                    // Each field is copied only when its key is present, so a key
                                    // missing from this response keeps whatever User already held.
                                    if (dataJsonObj.has("phone")) {
                                        String phone = dataJsonObj.getString("phone");
                                        User.getUser().setPhone(phone);
                                    }

                                    if (dataJsonObj.has("headImg")) {
                                        String headImg = dataJsonObj.getString("headImg");
                                        User.getUser().setHeadImg(headImg);
                                    }

                                    if (dataJsonObj.has("nickName")) {
                                        String nickName = dataJsonObj.getString("nickName");
                                        User.getUser().setNickName(nickName);
                                    }

                                    if (dataJsonObj.has("level")) {
                                        String level = dataJsonObj.getString("level");
                                        User.getUser().setLevel(level);
                                    }

                                    if (dataJsonObj.has("invateCode")) {
                                        String invateCode = dataJsonObj.getString("invateCode");
                                        User.getUser().setInvateCode(invateCode);
                                    }

                                    if (dataJsonObj.has("integral")) {
                                        String integral = dataJsonObj.getString("integral");
                                        User.getUser().setIntegral(integral);
                                    }

                                    if (dataJsonObj.has("profit")) {
                                        String profit = dataJsonObj.getString("profit");
                                        User.getUser().setProfit(profit);
                                    }

                                    if (dataJsonObj.has("userID")) {
                                        String userID = dataJsonObj.getString("userID");
                                        User.getUser().setUserID(userID);
                                    }

                                    if (dataJsonObj.has("cardNum")) {
                                        String cardNum = dataJsonObj.getString("cardNum");
                                        User.getUser().setCardNum(cardNum);
                                    }

                                    if (dataJsonObj.has("wxBindStatus")) {
                                        String wxBindStatus = dataJsonObj.getString("wxBindStatus");
                                        User.getUser().setWxBindStatus(wxBindStatus);
                                    }

                                    if (dataJsonObj.has("realNameStatus")) {
                                        String realNameStatus = dataJsonObj.getString("realNameStatus");
                                        User.getUser().setRealNameStatus(realNameStatus);
                                    }

                                    if (dataJsonObj.has("realName")) {
                                        String realName = dataJsonObj.getString("realName");
                                        User.getUser().setRealName(realName);
                                    }

                                    if (dataJsonObj.has("drawNum")) {
                                        String drawNum = dataJsonObj.getString("drawNum");
                                        User.getUser().setDrawNum(drawNum);
                                    }

                                    //渲染页面
                                    tv_name.setText(User.getUser().getNickName());
                                    // The widgets read from User, not from this JSON, so a field
                                    // absent from the response still shows its previously stored
                                    // value. For example, userID 12345 is displayed as "ID:12345".
                                    tv_user_id.setText("ID:" + User.getUser().getUserID());
                                    ImageLoaderUtil.load(getActivity(), User.getUser().getHeadImg(), R.mipmap.q04, image_head);
                                    tv_coin.setText(User.getUser().getIntegral());
                                    tv_money.setText(User.getUser().getProfit());
                                    tv_fuka.setText(User.getUser().getCardNum());
                                }
                            } else {
                                if (TextUtil.isNotEmpty(result.getMsg())) {
                                    toast(getActivity(), result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Errors here are only logged, with no toast, so a bad profile response leaves
                    // the header showing its old values.
                    Log.d("AdvertLog", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("AdvertLog", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * Refreshes the profile every time the page resumes. The dot is set from the stored message
     * status right away, before the request returns, and getUserInfo does not change that status.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();

        // Only the exact string "0" hides the dot. Any other value, including null, shows it.
        if ("0".equals(User.getUser().getMessageStatus())) {
            view_xxzx.setVisibility(View.GONE);
        } else {
            view_xxzx.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from HomeFragment.onCreateView after createRootView, so the widgets used below are
     * already looked up.
     */
    @Override
    protected void lazyLoad() {
        super.lazyLoad();

        getUserInfo();

        if ("0".equals(User.getUser().getMessageStatus())) {
            view_xxzx.setVisibility(View.GONE);
        } else {
            view_xxzx.setVisibility(View.VISIBLE);
        }

        //加载广告 页内按钮广告
        mBannerContainer.removeAllViews();
        loadBannerAD();
    }
}
