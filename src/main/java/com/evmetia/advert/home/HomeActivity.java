/*
 * Runs the app's main screen: a four-page pager switched by a bottom tab bar, behind a loading
 * overlay whose progress bar fills as five separately numbered load events arrive, after which the
 * overlay is hidden and a task description popup may be shown. On each resume it refreshes the
 * message status, or restores the login from a stored token, and while the application-wide wheel
 * bitmap list is still empty it fetches the prize list and the access point BSSID check. The first
 * eight prize images are downloaded on background threads, and each result comes back through
 * EventBus on the main thread. There the results are gathered, put back into prize order and
 * stored in MainApplication, next to the prize ids and a label inserted at index 4. EventBus
 * registration in onCreate and unregistration in onDestroy bracket every event delivery.
 */
package com.evmetia.advert.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.event.IdEvent;
import com.evmetia.advert.home.adapter.HomeFragmentAdapter;
import com.evmetia.advert.home.entity.PicEntity;
import com.evmetia.advert.home.entity.PrizeEntity;
import com.evmetia.advert.home.fragment.HomeFragment;
import com.evmetia.advert.home.fragment.HomePagerFragment;
import com.evmetia.advert.login.LoginActivity;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.CommonUtil;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.MainApplication;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.noScrollViewPager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Time of the last back press that showed the exit toast, in milliseconds. Starting at 0 makes
     * the first press always exceed the 2000 ms window.
     */
    private long firstTime = 0;
    private FragmentPagerAdapter mPagerAdapter;
    /**
     * Index of the selected tab, 0 to 3. Every tab switch sets it to the same number as the pager
     * item.
     */
    public int currentTab = 0;
    private LinearLayout tabHomelayout;
    private LinearLayout tabXhfwLayout;
    private LinearLayout tabYxshLayout;
    private LinearLayout tabMyLayout;
    private noScrollViewPager mViewPager;
    private ImageView tabHome;
    private ImageView tabXhfw;
    private ImageView tabYxsh;
    private ImageView tabMy;
    private TextView tabHometx;
    private TextView tabXhfwtx;
    private TextView tabYxshtx;
    private TextView tabMytx;

    private ProgressBar progesss;
    private RelativeLayout ll_bac;

    private String toSplash;
    /**
     * The position in this list is the tab index: 0 is the home pager fragment and 1 to 3 are the
     * other pages, in the order of the tab layouts.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private ArrayList<PicEntity> bitmapArrayList = new ArrayList<PicEntity>();    //边框转bitmap集合
    private ArrayList<String> mPicResUrl = new ArrayList<>();       //边框的Url
    /**
     * Created while the activity is constructed on the main thread, so the delayed runnable below
     * runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Ends the loading phase: it hides the overlay, then shows the task popup unless the "isShow"
     * entry in the "taskDesc" preferences equals "show". The isFinishing check keeps the popup
     * from being attached to a window that is being torn down.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ll_bac.setVisibility(View.GONE);
            if (!isFinishing()) {
                if (!"show".equals(getSharedPreferences("taskDesc", MODE_PRIVATE).getString("isShow", ""))) {
                    alertTaskDescPopup();
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Registered before any download thread can post a PIC_BITMAP event, so no result is
        // missed; onDestroy undoes it.
        EventBus.getDefault().register(this);
        ll_bac = (RelativeLayout) findViewById(R.id.ll_bac);
        // The overlay stays up until onEvent has counted all five load completions and the
        // runnable has run.
        ll_bac.setVisibility(View.VISIBLE);
        progesss = (ProgressBar) findViewById(R.id.progesss1);
        toSplash = getIntent().getStringExtra("toSplash");
        // Only the exact string "true" opens the splash screen. It is started on top, and the rest
        // of this setup still runs underneath.
        if ("true".equals(toSplash)) {
            toActivity(this, SplashActivity.class);
        }
        tabHomelayout = (LinearLayout) findViewById(R.id.id_tab_home_layout);
        tabHomelayout.setOnClickListener(this);
        tabXhfwLayout = (LinearLayout) findViewById(R.id.id_tab_xhfw_layout);
        tabXhfwLayout.setOnClickListener(this);
        tabYxshLayout = (LinearLayout) findViewById(R.id.id_tab_yxsh_layout);
        tabYxshLayout.setOnClickListener(this);
        tabMyLayout = (LinearLayout) findViewById(R.id.id_tab_my_layout);
        tabMyLayout.setOnClickListener(this);

        tabHome = (ImageView) findViewById(R.id.id_tab_home);
        tabXhfw = (ImageView) findViewById(R.id.id_tab_xhfw);
        tabYxsh = (ImageView) findViewById(R.id.id_tab_yxsh);
        tabMy = (ImageView) findViewById(R.id.id_tab_my);

        tabHometx = (TextView) findViewById(R.id.id_tab_home_tx);
        tabXhfwtx = (TextView) findViewById(R.id.id_tab_xhfw_tx);
        tabYxshtx = (TextView) findViewById(R.id.id_tab_yxsh_tx);
        tabMytx = (TextView) findViewById(R.id.id_tab_my_tx);

        // The cast requires that page 0 is a HomePagerFragment. It is kept in a field so the home
        // tab switch and onNewIntent can reach it directly.
        homePagerFragment = (HomePagerFragment) HomeFragment.newInstance(0);
        mFragments.add(homePagerFragment);
        mFragments.add(HomeFragment.newInstance(1));
        mFragments.add(HomeFragment.newInstance(2));
        mFragments.add(HomeFragment.newInstance(3));
        // Must run after the four fragments are added, because the adapter is built from
        // mFragments.
        initViewPager();
    }

    private void initViewPager() {
        mViewPager = (noScrollViewPager) findViewById(R.id.id_viewpage);
        // A limit of 4 covers more than the three neighbours of any page, so every page stays
        // alive when the user jumps between tabs.
        mViewPager.setOffscreenPageLimit(4);
        mPagerAdapter = new HomeFragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);
    }

    private HomePagerFragment homePagerFragment;

    @Override
    public void onClick(View v) {
        // Each case clears every tab background, sets currentTab and the pager to the same index,
        // and then highlights only the tapped layout. A view id not listed here changes nothing.
        switch (v.getId()) {
            case R.id.id_tab_home_layout:
                resetImg();
                currentTab = 0;
                mViewPager.setCurrentItem(0);
                tabHomelayout.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
                break;
            case R.id.id_tab_xhfw_layout:
                resetImg();
                currentTab = 1;
                mViewPager.setCurrentItem(1);
                tabXhfwLayout.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
                break;
            case R.id.id_tab_yxsh_layout:
                resetImg();
                currentTab = 2;
                mViewPager.setCurrentItem(2);
                tabYxshLayout.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
                break;
            case R.id.id_tab_my_layout:
                resetImg();
                currentTab = 3;
                mViewPager.setCurrentItem(3);
                tabMyLayout.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
                break;
        }
    }

    /**
     * Only the four layout backgrounds are reset to white; the tab icons and texts are left
     * unchanged.
     */
    private void resetImg() {
        tabHomelayout.setBackgroundColor(getResources().getColor(R.color.color_white));
        tabXhfwLayout.setBackgroundColor(getResources().getColor(R.color.color_white));
        tabYxshLayout.setBackgroundColor(getResources().getColor(R.color.color_white));
        tabMyLayout.setBackgroundColor(getResources().getColor(R.color.color_white));
    }

    /**
     * Exit needs two back presses within 2000 ms. Example: a press at t=10000 shows the toast,
     * stores 10000 and returns true, so the event is consumed. A second press at 11500 gives a
     * difference of 1500, which is 2000 or less, so the home screen is launched. A press at 13000
     * instead gives 3000 and only shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();

                if (secondTime - firstTime > 2000) {
                    toast(this, getResources().getString(R.string.once_quit));
                    firstTime = secondTime;
                    return true;
                } else {
                    // Starts the launcher, which sends the app to the background; after that the
                    // key is still passed on to the superclass.
                    Intent goHome = new Intent(Intent.ACTION_MAIN);
                    goHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    goHome.addCategory(Intent.CATEGORY_HOME);
                    startActivity(goHome);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Selects tab 0 the same way a tap on the home tab does, then also asks the home page fragment
     * to draw, if it exists.
     */
    public void switchToHomeAndDraw() {
        resetImg();
        currentTab = 0;
        mViewPager.setCurrentItem(0);
        tabHomelayout.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
        if (null != homePagerFragment) {
            homePagerFragment.draw();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new extras rather than
        // the launch ones.
        setIntent(intent);
        // A "tabid" extra selects a tab through switchToFragment. The home fragment's card list is
        // reloaded with false whether or not that extra is present.
        if (null != intent.getExtras() && intent.getExtras().containsKey("tabid")) {
            switchToFragment(intent.getExtras().getInt("tabid"));
        }
        if (null != homePagerFragment) {
            homePagerFragment.getCardList(false);
        }

    }

    /**
     * Only 0 to 3 match a tab; any other id leaves the current tab and highlight as they are.
     */
    public void switchToFragment(int tabId) {
        if (tabId == 0) {
            resetImg();
            currentTab = 0;
            mViewPager.setCurrentItem(0);
            tabHomelayout.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
        } else if (tabId == 1) {
            resetImg();
            currentTab = 1;
            mViewPager.setCurrentItem(1);
            tabXhfwLayout.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
        } else if (tabId == 2) {
            resetImg();
            currentTab = 2;
            mViewPager.setCurrentItem(2);
            tabYxshLayout.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
        } else if (tabId == 3) {
            resetImg();
            currentTab = 3;
            mViewPager.setCurrentItem(3);
            tabMyLayout.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A logged-in user only gets the message status refreshed. Otherwise autoLogin runs, and
        // in that pass no status request is made.
        if (User.getUser().isLogin()) {
            messageStatus();
        } else {
            autoLogin();
        }
        //获取转盘中心点图片与转盘边框图片
        if (MainApplication.getInstance().getBitmapArrayList().size() == 0) {
            getPrizeList();     //获取边框图片
            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            boolean isWifiConnect = wifiManager.isWifiEnabled();
            // Stays empty when Wi-Fi is disabled or not connected, and safeCheck then sends an empty "mac".
            String wifi_bssid = "";
            // getBSSID is read only when Wi-Fi is enabled and the connection info reports one.
            if (isWifiConnect && wifiManager.getConnectionInfo().getBSSID() != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                wifi_bssid = wifiInfo.getBSSID();
            }
            safeCheck(wifi_bssid);
        }
    }

    //自动登录
    private void autoLogin() {
        // A non-empty token from the "login" preferences marks the user as logged in without a
        // server round trip. An empty or missing token opens LoginActivity instead.
        SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        if (TextUtil.isNotEmpty(token)) {
            User.getUser().setToken(token);
            User.getUser().setLogin(true);
        } else {
            toActivity(this, LoginActivity.class);
        }
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed here because it is attached to this activity's window, which is
        // going away.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != taskDescPopup && taskDescPopup.isShowing()) {
            taskDescPopup.dismiss();
        }
    }


    /**
     * @title:messageStatus
     * @descrption:消息状态接口
     */
    public void messageStatus() {
        // The "text" entry is the only request parameter sent.
        Map<String, String> map = new HashMap<>();
        map.put("text", "text");
        RetrofitHelper.getInstance().getMyData().messageStatus(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For an unsuccessful HTTP status Retrofit leaves body() null. The exception
                    // that follows lands in the catch below and is only logged.
                    String string = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(string)) {
                        JSONObject jo = new JSONObject(string);
                        if (jo != null) {
                            String code = jo.getString("code");
                            String msg = jo.getString("msg");
                            Result<Object> result = new Result<>();
                            result.setCode(code);
                            result.setMsg(msg);
                            // Code and msg are passed to CommonUtil.checkResult for every parsed
                            // reply, before the "200" check.
                            CommonUtil.checkResult(result, HomeActivity.this);
                            // The code is compared as the string "200". The status is stored only
                            // when "data" contains a "status" key.
                            if ("200".equals(jo.getString("code"))) {
                                JSONObject data = jo.getJSONObject("data");
                                if (data != null && data.has("status")) {
                                    String status = data.getString("status");
                                    User.getUser().setMessageStatus(status);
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
                Log.d("appdebug", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    public void safeCheck(String wifi_bssid) {
        Map<String, String> map = new HashMap<>();
        // The "mac" parameter carries the BSSID passed in by onResume, or the empty string.
        map.put("mac", wifi_bssid);
        RetrofitHelper.getInstance().getMyData().safeCheck(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request is only logged and is not retried in this activity.
                Log.d("appdebug", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * @title:getPrizeList
     * @descrption:获取转盘奖品列表
     */
    public void getPrizeList() {
        Map<String, String> map = new HashMap<>();
        map.put("text", "text");
        RetrofitHelper.getInstance().getMyData().getPrizeList(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String string = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(string)) {
                        JSONObject jo = new JSONObject(string);
                        if (jo != null) {
                            String code = jo.getString("code");
                            String msg = jo.getString("msg");
                            Result<Object> result = new Result<>();
                            result.setCode(code);
                            result.setMsg(msg);
                            // Inherited checkResult receives the code and message before the
                            // success branch is checked.
                            checkResult(result);
                            if ("200".equals(jo.getString("code"))) {
                                JSONArray data = jo.getJSONArray("data");
                                // An empty or missing prize array returns early and leaves the
                                // application bitmap list empty, so the next onResume requests the
                                // list again.
                                if (null == data || data.length() <= 0) {
                                    return;
                                }
                                ArrayList<PrizeEntity> mPrizeArrayList = (ArrayList<PrizeEntity>) GsonUtil.jsonToBeanList(data, PrizeEntity.class);
                                // At least eight prizes are required. With fewer, nothing is
                                // stored, no images are downloaded, and a later resume tries
                                // again.
                                if (null == mPrizeArrayList || mPrizeArrayList.size() < 8) {
                                    return;
                                }
                                // The full prize list is stored, even though only the first eight
                                // prizes are used for the wheel below.
                                MainApplication.getInstance().setmPrizeArrayList(mPrizeArrayList);

                                ArrayList<String> mInfoRes = new ArrayList<>();
                                int size = mPrizeArrayList.size();
                                //集合清空
                                mPicResUrl.clear();
                                bitmapArrayList.clear();
                                // Only indices 0 to 7 are taken, so mInfoRes and mPicResUrl each
                                // end with exactly eight entries.
                                for (int i = 0; i < size; i++) {
                                    if (i < 8) {
                                        mInfoRes.add(mPrizeArrayList.get(i).getId());
                                        mPicResUrl.add(mPrizeArrayList.get(i).getImg());
                                    }
                                }

                                String info = "我要抽奖";
                                // Inserting at index 4 shifts prize ids 4 to 7 to positions 5 to
                                // 8, which gives nine entries with the label in the middle. The
                                // bitmap list later gets a null at the same index so the two lists
                                // stay aligned.
                                mInfoRes.add(4, info);
                                MainApplication.getInstance().setmInfoResArray(mInfoRes);   //告诉转盘控件 转盘信息
                                // Starts one download thread per URL, which makes eight threads.
                                // They can finish in any order.
                                for (int j = 0; j < mPicResUrl.size(); j++) {
                                    //根据URL解析Bitmap
                                    urlBitMap(mPicResUrl.get(j));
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
                Log.d("appdebug", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * Each call downloads one image on its own thread and posts exactly one PIC_BITMAP event
     * carrying the URL. The event holds the decoded bitmap on success, or null after any
     * exception, so onEvent can still count to eight.
     */
    public void urlBitMap(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                try {
                    URL picUrl = new URL(url);
                    httpURLConnection = (HttpURLConnection) picUrl.openConnection();
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.connect();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    // decodeStream returns null for data it cannot decode, and that null is posted
                    // like any other result.
                    Bitmap myBitmap = BitmapFactory.decodeStream(inputStream);
                    IdEvent idEvent = new IdEvent();
                    // The "1" in object is not read by the PIC_BITMAP branch of onEvent; only the
                    // PicEntity is used there.
                    idEvent.object = "1";
                    idEvent.event = IdEvent.Event.PIC_BITMAP;
                    PicEntity picEntity = new PicEntity();
                    picEntity.setBitmap(myBitmap);
                    picEntity.setUrl(url);
                    idEvent.setPicEntity(picEntity);
                    EventBus.getDefault().post(idEvent);
                    inputStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    IdEvent idEvent = new IdEvent();
                    idEvent.object = "1";
                    idEvent.event = IdEvent.Event.PIC_BITMAP;
                    PicEntity picEntity = new PicEntity();
                    picEntity.setBitmap(null);
                    picEntity.setUrl(url);
                    idEvent.setPicEntity(picEntity);
                    EventBus.getDefault().post(idEvent);

                } finally {
                    if (httpURLConnection != null) {
                        // Disconnecting runs whether the download succeeded or threw.
                        httpURLConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Delivered on the main thread, so bitmapArrayList and the load counters are only touched from
     * the UI thread, even though the downloads post from worker threads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IdEvent event) {
        switch (event.event) {
            // Load ids "1" to "5" each count once, guarded by their flags. Example: events for
            // "1", "3" and a repeated "1" leave the count at 2 and set the progress to 40. The
            // fifth distinct id brings it to 100.
            case GLIDE_LOAD_COMPLETE:
                String object = (String) event.object;
                if ("1".equals(object)&&!oneComplete) {
                    completedLoads++;
                    oneComplete = true;
                } else if ("2".equals(object)&&!twoComplete) {
                    completedLoads++;
                    twoComplete = true;
                } else if ("3".equals(object)&&!threeComplete) {
                    completedLoads++;
                    threeComplete = true;
                } else if ("4".equals(object)&&!fourComplete) {
                    completedLoads++;
                    fourComplete = true;
                } else if ("5".equals(object)&&!fiveComplete) {
                    completedLoads++;
                    fiveComplete = true;
                }
                progesss.setProgress(completedLoads * 20);
                if (completedLoads >= 5) { // 这里的 5 是要加载完毕回调的数量
                    // The counter goes back to 0, but the five flags stay true, so later events
                    // for the same ids never reach 5 again. The runnable is therefore posted once
                    // per activity instance.
                    completedLoads = 0; // 置位0 方便后续操作
                    // The 500 ms delay leaves the full progress bar visible before the overlay is
                    // hidden.
                    handler.postDelayed(runnable, 500);
                }
                break;
            case PIC_BITMAP:
                PicEntity picEntity = event.getPicEntity();
                // 只收本次奖品列表里的图片：上一次加载留下的下载线程可能还在回报
                if (picEntity != null && mPicResUrl.contains(picEntity.getUrl())) {
                    // Entries that fail the URL filter are dropped, so they never count toward the
                    // eight.
                    bitmapArrayList.add(picEntity);
                }
                // Runs only once all 8 downloads have reported, failed ones included. Bitmaps are
                // matched back by URL, so the result follows the prize order in mPicResUrl, not
                // the order the downloads finished. Each prize takes the first entry with its URL,
                // so a URL shared by two prizes still gives one bitmap per prize.
                if (bitmapArrayList.size() == 8) {
                    ArrayList<Bitmap> picBitmapArray = new ArrayList<>();
                    // mPicResUrl holds eight URLs, so picBitmapArray has eight entries before the
                    // insert below. A null bitmap from a failed download keeps its slot.
                    for (int i = 0; i < mPicResUrl.size(); i++) {
                        for (int j = 0; j < bitmapArrayList.size(); j++) {
                            if (mPicResUrl.get(i).equals(bitmapArrayList.get(j).getUrl())) {
                                picBitmapArray.add(bitmapArrayList.get(j).getBitmap());
                                break;
                            }
                        }
                    }
                    // The null at index 4 lines up with the label that getPrizeList inserted into
                    // mInfoRes, giving nine entries in each list.
                    picBitmapArray.add(4, null);    //在指定的位置中添加新的图片元素
                    // A non-empty list here stops onResume from starting another prize fetch.
                    MainApplication.getInstance().setBitmapArrayList(picBitmapArray);
                }
                break;
        }

    }

    /**
     * One flag per load id "1" to "5". Each is set the first time its GLIDE_LOAD_COMPLETE event
     * arrives, and it is never cleared.
     */
    private boolean oneComplete = false;
    private boolean twoComplete = false;
    private boolean threeComplete = false;
    private boolean fourComplete = false;
    private boolean fiveComplete = false;
    /**
     * Number of distinct load ids seen, which drives the progress bar in steps of 20.
     */
    private int completedLoads = 0;
    /**
     * Kept in a field so both the popup's message handler and onDestroy can dismiss the same
     * instance.
     */
    private TaskDescPopup taskDescPopup;

    /**
     * Shows the popup centred over the whole window, then gives it a main-thread handler. Messages
     * 10100 and 10101 both dismiss the popup if it is still showing; any other message is ignored.
     */
    public void alertTaskDescPopup() {
        taskDescPopup = new TaskDescPopup(this);
        taskDescPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        taskDescPopup.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10100:
                        if (null != taskDescPopup && taskDescPopup.isShowing()) {
                            taskDescPopup.dismiss();
                        }
                        break;
                    case 10101:
                        if (null != taskDescPopup && taskDescPopup.isShowing()) {
                            taskDescPopup.dismiss();
                        }
                        break;
                }
            }
        };
    }
}
