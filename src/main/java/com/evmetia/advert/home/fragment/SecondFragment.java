/*
 * Runs a points-store home screen: a paged two-column goods list, a banner carousel, a category
 * strip and one native express ad. createRootView builds the views, registers for EventBus events
 * and calls getGoodsType. getGoodsType fetches the categories, adds a leading entry, selects the
 * first id and calls update, which resets to page 1 and calls getData. getData starts an ad
 * request and a goods-page request together; the goods reply groups items into rows of two in
 * goodsList. Both callbacks share mTTAd and hasMore: with more pages the ad goes on the last goods
 * item, otherwise into the footer container. Category picks arrive as IdEvent and reload from page
 * 1.
 */
package com.evmetia.advert.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evmetia.advert.R;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.event.IdEvent;
import com.evmetia.advert.integralstore.GoodsListActivity;
import com.evmetia.advert.integralstore.adapter.GoodsListAdapter;
import com.evmetia.advert.integralstore.adapter.RVFLAdapter;
import com.evmetia.advert.integralstore.entity.ClassificationEntity;
import com.evmetia.advert.integralstore.entity.GoodsEntity;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.BannerEntity;
import com.evmetia.advert.util.CommonUtil;
import com.evmetia.advert.util.GlideImageLoaderBanner;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.TTAdManagerHolder;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.AutoListViewTwo;
import com.evmetia.advert.view.BackTopBar;
import com.evmetia.advert.view.JsBridgeWebViewActivity;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;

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

public class SecondFragment extends HomeFragment {
    private LinearLayout input_layout;
    private AutoListViewTwo listView;
    private BackTopBar top_bar;
    private GoodsListAdapter adapter;
    private RVFLAdapter rvflAdapter;
    private LinearLayout ll_header;
    private LinearLayout ll_no_data;
    private Banner banner;
    private RecyclerView rv_fl_top;
    private RecyclerView rv_fl_center;
    /**
     * Click debounce state: firstTime holds the last accepted click time in milliseconds, and
     * interval is the minimum gap before another click counts.
     */
    private long firstTime = 0;
    private long interval = 1000;
    /**
     * Set after each goods reply when goodsList is empty, and passed with hasMore to setLoadFull.
     */
    private boolean isZero;

    /**
     * Each inner list is one display row of one or two goods; the adapter is built on this same
     * list object.
     */
    private List<List<GoodsEntity>> goodsList = new ArrayList<>();
    private List<ClassificationEntity> flList = new ArrayList<>();
    /**
     * 1-based page number sent as pageNum; reset by update, advanced by updateData and stepped
     * back by a failed load-more.
     */
    private int curpage = 1;
    /**
     * True when the last reply's computed page count exceeds curpage; it also decides where the ad
     * is placed.
     */
    private boolean hasMore = false;
    private ArrayList<BannerEntity> bannerList = new ArrayList<>();
    /**
     * Category filter sent with each page request; set from the first category entry after
     * getGoodsType and from IdEvent afterwards.
     */
    private String typeId = "";
    private TTAdNative mTTAdNative;
    /**
     * Last ad returned by loadNativeExpressAD; read by the goods reply and by the ad callback,
     * whichever finishes later.
     */
    private TTNativeExpressAd mTTAd;
    private FrameLayout mBannerContainer;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void createRootView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Registering here is paired with the unregister in onDestroy.
        super.createRootView(inflater, container, bundle);
        EventBus.getDefault().register(this);
        mRootView = inflater.inflate(R.layout.layout_fragment_second, container, false);
        top_bar = (BackTopBar) mRootView.findViewById(R.id.top_bar);
        top_bar.hideArrow(true);
        listView = mRootView.findViewById(R.id.list);
        // The header is added to the list, so it and the category strip inside it scroll away with
        // the items.
        View fragment_second_header = getActivity().getLayoutInflater().inflate(R.layout.layout_fragment_second_header, null);
        listView.addHeaderView(fragment_second_header);

        View fragment_second_footer = getActivity().getLayoutInflater().inflate(R.layout.layout_fragment_second_footer, null);
        listView.addFooterView(fragment_second_footer);

        mBannerContainer = mRootView.findViewById(R.id.banner_container);

        // One adapter drives both strips, the pinned top one and the one in the list header, so a
        // single notify refreshes both and both show the same categories.
        rvflAdapter = new RVFLAdapter(getActivity(), flList);
        rv_fl_top = mRootView.findViewById(R.id.rv_fl_top);
        // A span count of 1 with horizontal orientation lays the categories out as one scrolling
        // row.
        rv_fl_top.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));
        rv_fl_top.setAdapter(rvflAdapter);
        rv_fl_top.setFocusable(false);

        rv_fl_center = fragment_second_header.findViewById(R.id.rv_fl_center);
        rv_fl_center.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));
        rv_fl_center.setAdapter(rvflAdapter);
        rv_fl_center.setFocusable(false);

        ll_header = mRootView.findViewById(R.id.ll_header);

        input_layout = (LinearLayout) mRootView.findViewById(R.id.input_layout);
        input_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a click at 5000 ms is accepted and stored; a click at 5600 ms is
                // dropped because 600 is not above 1000; a click at 6100 ms is accepted.
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > interval) {
                    firstTime = secondTime;
                } else {
                    return;
                }
                toActivity(getActivity(), GoodsListActivity.class);
            }
        });

        ll_no_data = mRootView.findViewById(R.id.ll_no_data);

        listView.setOnScrollChangedListener(new AutoListViewTwo.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(AutoListViewTwo scrollView, int x, int y, int oldx, int oldy) {
                // Once the list has scrolled past the header height, the pinned strip replaces the
                // header strip. Example: header 400 px and scroll 450 px show rv_fl_top; scroll
                // 300 px shows rv_fl_center.
                int height = ll_header.getHeight();
                if ((scrollView.getMyScrollY() - height) > 0) {
                    rv_fl_top.setVisibility(View.VISIBLE);
                    rv_fl_center.setVisibility(View.GONE);
                } else {
                    rv_fl_top.setVisibility(View.GONE);
                    rv_fl_center.setVisibility(View.VISIBLE);
                }
            }
        });

        adapter = new GoodsListAdapter(getActivity(), goodsList);
        listView.setAdapter(adapter);
        // Pull-to-refresh goes through update and reloads from page 1; the load listener goes
        // through updateData to fetch the next page.
        listView.setOnRefreshListener(new AutoListViewTwo.OnRefreshListener() {

            public void onRefresh() {
                update();
            }
        });
        listView.setOnLoadListener(new AutoListViewTwo.OnLoadListener() {

            public void onLoad() {
                updateData();
            }
        });
        // Starts the category, selection, goods-list chain when the view is created.
        getGoodsType();
    }

    /**
     * Called each time a banner reply brings data. It sets the images from bannerList and starts
     * the carousel again with a 6000 ms delay between slides.
     */
    public void initBanner() {
        banner = (Banner) mRootView.findViewById(R.id.banner);
        banner.setVisibility(View.VISIBLE);
        banner.setImageLoader(new GlideImageLoaderBanner());
        banner.setImages(bannerList);
        banner.setBannerStyle(1);
        banner.setBannerAnimation(Transformer.Default);
        banner.setDelayTime(6000);
        banner.start();
        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                // The click position is treated as 1-based, so position 1 opens bannerList index
                // 0; an entry without a URL does nothing.
                if (TextUtil.isNotEmpty(bannerList.get(position - 1).getUrl())) {
                    Intent intent = new Intent(getActivity(), JsBridgeWebViewActivity.class);
                    intent.putExtra("weburl", bannerList.get(position - 1).getUrl());
                    intent.putExtra("title", bannerList.get(position - 1).getTitle());
                    startActivity(intent);
                    CommonUtil.startActivityAnim(getActivity());
                }
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery once the fragment is destroyed, matching the register in
        // createRootView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so it may touch views and shared lists directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IdEvent event) {
        switch (event.event) {
            case INTEGRAL_SHOP_CENTER_TYPE_ID:
                // The event object is cast to String, so the sender must post the category id as a
                // String or the cast throws.
                typeId = (String) event.object;
                update();
                break;
        }
    }

    /**
     * Restarts paging at page 1 for the current typeId. The stack-from-bottom toggle always leaves
     * the flag false after the request is sent.
     */
    public void update() {
        curpage = 1;
        getData();
        if (!listView.isStackFromBottom()) {
            listView.setStackFromBottom(true);
        }
        listView.setStackFromBottom(false);
    }

    /**
     * With more pages the next page is requested; otherwise the request falls back to page 1,
     * which clears and reloads the list.
     */
    private void updateData() {
        if (hasMore) {
            curpage = curpage + 1;
        } else {
            curpage = 1;
        }
        getData();
    }

    /**
     * Each page load also asks for a fresh ad, so the ad and the goods reply can arrive in either
     * order.
     */
    public void getData() {
        loadNativeExpressAD();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNum", "" + curpage);
        params.put("typeId", typeId);
        RetrofitHelper.getInstance().getIntegralShopCenter().getGoodsList(params).enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A reply with no body throws here, and the catch and finally blocks below
                    // handle it like a parse error.
                    String body = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(body)) {
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject != null) {
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            // checkResult sees every reply, whatever its code, before the success
                            // branch runs.
                            checkResult(result);
                            if ("200".equals(jsonObject.getString("code"))) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // The page count assumes 10 items per page and rounds up. Example:
                                // total 23 gives 2 full pages plus a remainder of 3, so 3 pages;
                                // at curpage 2 hasMore is true, at curpage 3 it is false. An empty
                                // total leaves 0 pages, so hasMore is false.
                                String total = data.getString("total");
                                int totalPage = 0;
                                int totalCount = 0;
                                if (TextUtil.isNotEmpty(total)) {
                                    totalCount = Integer.parseInt(total);
                                    totalPage = totalCount / 10;
                                    if (totalCount % 10 > 0) {
                                        totalPage += 1;
                                    }
                                }
                                hasMore = totalPage > curpage;
                                // Page 1 replaces the list; later pages append their rows after
                                // the existing ones.
                                if (curpage == 1) {
                                    goodsList.clear();
                                }

                                JSONArray list = data.getJSONArray("list");
                                if (list != null && list.length() > 0) {
                                    ArrayList<GoodsEntity> goodsEntities = (ArrayList<GoodsEntity>) GsonUtil.jsonToBeanList(list, GoodsEntity.class);
                                    List<GoodsEntity> rowGoodsList = new ArrayList<>();
                                    for (int i = 0, size = goodsEntities.size(); i < size; i++) {
                                        rowGoodsList.add(goodsEntities.get(i));
                                        // A row closes at each odd index or at the last item.
                                        // Example: five items form rows [0,1], [2,3], [4]. A page
                                        // with an odd count ends in a one-item row, and the next
                                        // page starts a new row.
                                        if (((i != 0) && (i % 2 == 1)) || i == (goodsEntities.size() - 1)) {
                                            goodsList.add(rowGoodsList);
                                            rowGoodsList = new ArrayList<>();
                                        }
                                    }
                                    if (hasMore) {
                                        // The ad goes on the last item of the last row. mTTAd is
                                        // still null here if the ad has not arrived; the ad
                                        // callback then sets it when it does.
                                        int rowPosition = goodsList.size() - 1;
                                        int colPosition = goodsList.get(rowPosition).size() - 1;
                                        goodsList.get(rowPosition).get(colPosition).setmTTAd(mTTAd);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("leiwei", "Exception = " + e.getMessage());
                } finally {
                    // This runs even after a parse error, so the load-more state and the empty
                    // view always match the list. onFailure ends the loading state and leaves
                    // the empty view as it was.
                    if (goodsList.size() == 0) {
                        // Computed from the rows after this reply, so a failed parse of page 1
                        // after an earlier load still reflects the rows left in the list.
                        isZero = true;
                    } else {
                        isZero = false;
                    }
                    adapter.notifyDataSetChanged();
                    listView.getHandler().sendEmptyMessageDelayed(0, 1000);
                    listView.setLoadFull(hasMore, isZero);

                    if (goodsList.size() > 0) {
                        ll_no_data.setVisibility(View.GONE);
                    } else {
                        ll_no_data.setVisibility(View.VISIBLE);
                    }
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("leiwei", "Throwable.getMessage() = " + t.getMessage());
                // A failed load-more steps back to the page already shown and resets the footer.
                // The loading state ends as on a reply.
                if (curpage > 1) {
                    curpage--;
                    listView.setLoadFull(hasMore, isZero);
                }
                listView.getHandler().sendEmptyMessageDelayed(0, 1000);
                toast(getActivity(), "操作失败");
            }
        });
    }

    /**
     * A new ad loader is created on every call, and each call requests a single ad with the given
     * express and image sizes.
     */
    private void loadNativeExpressAD() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getActivity());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("942341428")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(540, 160)
                .setImageAcceptedSize(1080, 320)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("leiwei", "load error : " + code + ", " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result keeps the previous mTTAd and leaves the layout unchanged.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                // The ad is kept but not placed while the list is empty; a later goods reply with
                // more pages attaches it.
                if (goodsList == null || goodsList.size() <= 0) {
                    return;
                }
                // This reads hasMore as it stands when the ad arrives, which may still be the
                // value from the previous page if the goods reply is slower.
                if (hasMore) {
                    int rowPosition = goodsList.size() - 1;
                    int colPosition = goodsList.get(rowPosition).size() - 1;
                    goodsList.get(rowPosition).get(colPosition).setmTTAd(mTTAd);
                    adapter.notifyDataSetChanged();
                    // The inline ad and the footer ad are never shown together: the footer
                    // container is hidden whenever the ad goes into the list.
                    mBannerContainer.setVisibility(View.GONE);
                } else {
                    mBannerContainer.setVisibility(View.VISIBLE);
                    setFooterAD();
                }
            }
        });
    }

    /**
     * Must only run with mTTAd set; it is called from the ad callback right after assignment.
     * Rendering is asynchronous, and the view arrives in onRenderSuccess.
     */
    public void setFooterAD() {
        bindAdListener(mTTAd);
        mTTAd.render();
    }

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
                // Clearing first makes a second render replace the footer ad instead of stacking
                // another view under it.
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(view);
            }
        });
        // only download-type ads get a download listener
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }

    /**
     * Loads the category list. On success it rebuilds flList with a leading entry whose id is
     * empty, selects that first entry and reloads the goods.
     */
    public void getGoodsType() {
        HashMap<String, String> params = new HashMap<>();
        params.put("text", "text");
        RetrofitHelper.getInstance().getIntegralShopCenter().getGoodsType(params).enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String body = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(body)) {
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject != null) {
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            checkResult(result);
                            if ("200".equals(jsonObject.getString("code"))) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                if (array != null && array.length() > 0) {
                                    List<ClassificationEntity> tempList = GsonUtil.jsonToBeanList(array, ClassificationEntity.class);
                                    // Clearing before adding keeps repeated calls from lengthening
                                    // the strip with duplicate categories.
                                    flList.clear();
                                    flList.add(new ClassificationEntity("", "全部"));
                                    flList.addAll(tempList);
                                    rvflAdapter.notifyDataSetChanged();
                                    if (flList.size() > 0) {
                                        // The prepended entry is always first, so the initial
                                        // filter is its id rather than any server category.
                                        typeId = flList.get(0).getId();
                                        update();
                                    }
                                } else {
                                    // With no categories, or a non-200 code, loading ends in the
                                    // no-more and empty state, and the empty view is shown without
                                    // any goods request.
                                    listView.getHandler().sendEmptyMessageDelayed(0, 1000);
                                    listView.setLoadFull(false, true);
                                    ll_no_data.setVisibility(View.VISIBLE);
                                }
                            } else {
                                listView.getHandler().sendEmptyMessageDelayed(0, 1000);
                                listView.setLoadFull(false, true);
                                ll_no_data.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("leiwei", "Exception = " + e.getMessage());
                }
            }

            // A network failure only logs, leaving flList empty so that the next onResume or
            // lazyLoad asks again.
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("leiwei", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * Fetches the banner entries and rebuilds the carousel only when at least one entry comes
     * back; an empty or failed reply keeps the current banner.
     */
    public void getGoodsSwiper() {
        HashMap<String, String> params = new HashMap<>();
        params.put("text", "text");
        RetrofitHelper.getInstance().getIntegralShopCenter().getGoodsSwiper(params).enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String body = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(body)) {
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject != null) {
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            checkResult(result);
                            if ("200".equals(jsonObject.getString("code"))) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                if (array != null && array.length() > 0) {
                                    List<BannerEntity> tempList = GsonUtil.jsonToBeanList(array, BannerEntity.class);
                                    bannerList.clear();
                                    bannerList.addAll(tempList);
                                    initBanner();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("leiwei", "Exception = " + e.getMessage());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("leiwei", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * Runs its body at most once, after the fragment is prepared and visible, as guarded by
     * mHasLoadedOnce. It loads categories only if none are held yet, and always requests the
     * banner.
     */
    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        mHasLoadedOnce = true;
        if (flList.size() == 0) {
            getGoodsType();
        }
        getGoodsSwiper();
    }

    /**
     * Every resume reloads the banner. Categories are reloaded only while flList is still empty,
     * for example after the first category request failed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (flList.size() == 0) {
            getGoodsType();
        }
        getGoodsSwiper();
    }
}
