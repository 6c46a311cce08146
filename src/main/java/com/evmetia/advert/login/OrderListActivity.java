/*
 * Shows the user's orders ten per page, with pull-to-refresh, load-more and a banner ad at the
 * top. curpage and hasMore are shared by update, updateData and the response callback: a caller
 * sets the page, getData sends it, and the callback uses it to decide whether to clear the list
 * and to recompute hasMore. onCreate binds the adapter to orderList, registers both list
 * listeners, starts the banner load and then loads page 1. The banner path runs load, then
 * listener binding, then render, and finally shows the rendered view in mBannerContainer.
 */
package com.evmetia.advert.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.login.adapter.OrderListAdapter;
import com.evmetia.advert.login.entity.OrderEntity;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.CodeCountor;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.TTAdManagerHolder;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.AutoListView;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

@EnableDragToClose()
public class OrderListActivity extends BaseActivity {

	private AutoListView listView;
	private OrderListAdapter adapter;
	private List<OrderEntity> orderList = new ArrayList<>();

	private LinearLayout ll_no_data;
	/**
	 * The 1-based page number sent as pageNum; it is changed before each request and read again
	 * when that request's response arrives.
	 */
	private int curpage = 1;
	/**
	 * Recomputed from the server's total on every successful response and read by updateData to
	 * choose the next page.
	 */
	private boolean hasMore = false;
	/**
	 * Mirrors whether orderList was empty after the last response and is passed with hasMore to
	 * setLoadFull.
	 */
	private boolean isZero;

	private TTAdNative mTTAdNative;
	private FrameLayout mBannerContainer;
	private TTNativeExpressAd mTTAd;
	/**
	 * Built on the activity's thread, so handleMessage runs there; a message with what 0 clears
	 * the banner, and any other value is ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mBannerContainer.removeAllViews();
			}
		}

	};


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_list);
		mBackButton = findViewById(R.id.back);
		listView = findViewById(R.id.list);
		adapter = new OrderListAdapter(this, orderList);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh always restarts from page 1, which clears the list when the
				// response arrives.
				update();
			}
		});
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				updateData();
			}
		});

		ll_no_data = findViewById(R.id.ll_no_data);

		mBannerContainer = findViewById(R.id.banner_container);
		loadBannerAD();

		update();
	}

	public void update() {
		curpage = 1;
		getData();
	}

	/**
	 * When no further page exists, a load-more request wraps back to page 1, which clears and
	 * reloads the whole list instead of appending.
	 */
	private void updateData() {
		if (hasMore) {
			curpage++;
		} else {
			curpage = 1;
		}
		getData();
	}


	public void getData() {
		HashMap<String, String> pMap = new HashMap<String, String>();
		pMap.put("pageNum", "" + curpage);
		Call<ResponseBody> vCall = RetrofitHelper.getInstance().getMyData().getOrderList(pMap);
		vCall.enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					String vResStr = new String(response.body().bytes());
					if (TextUtil.isEmpty(vResStr)) {
						return;
					}
					JSONObject vObj = new JSONObject(vResStr);
					if (vObj == null) {
						return;
					}
					String code = vObj.getString("code");
					String msg = vObj.getString("msg");
					Result result = new Result();
					result.setCode(code);
					result.setMsg(msg);
					checkResult(result);
					if ("200".equals(vObj.getString("code"))) {
						JSONObject vData = vObj.getJSONObject("data");
						// getString throws when "total" is missing, so such a response goes to the
						// catch and shows a toast.
						String total = vData.getString("total");
						int totalPage = 0;

						// 每页10条，计算总页数
						if(TextUtil.isNotEmpty(total)) {
							int totalCount = Integer.parseInt(total);
							totalPage = totalCount / 10;
							if(totalCount % 10 > 0){
								totalPage++;
							}
						}
						// With total "25": 25 / 10 = 2 and 25 % 10 = 5, so there are 3 pages;
						// hasMore is true on pages 1 and 2 and false on page 3.
						hasMore = (totalPage> curpage);
						// The clear runs before the empty-array check, so an empty first page
						// still empties the list and brings up the no-data view.
						if (curpage == 1) {
							orderList.clear();
						}
						JSONArray jsonArray = vData.getJSONArray("list");
						if (null == jsonArray || jsonArray.length() <= 0) {
							return;
						}
						// Later pages append to what earlier pages loaded, so the adapter shows
						// every page fetched since the last refresh.
						orderList.addAll(GsonUtil.jsonToBeanList(jsonArray, OrderEntity.class));
					}
				} catch (Exception e) {
					Log.d("devtag", "Exception = " + e.getMessage());
					toast(OrderListActivity.this, "操作失败");
				} finally {
					// The finally block runs after every parsed response, including early returns
					// and exceptions, so the no-data view and load-full state always follow
					// orderList. onFailure only ends the loading state and resets the footer.
					if (orderList.size() == 0) {
						isZero = true;
					} else {
						isZero = false;
					}
					adapter.notifyDataSetChanged();
					listView.getHandler().sendEmptyMessageDelayed(0, 1000);
					listView.setLoadFull(hasMore, isZero);
					if (orderList.size() > 0) {
						ll_no_data.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						ll_no_data.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.d("devtag", "Throwable.getMessage() = " + t.getMessage());
				// 加载更多失败时退回上一页，并结束加载状态
				if (curpage > 1) {
					// Undoes the increment made by updateData, so a failed load of page 3 leaves
					// curpage at 2 and the next load-more asks for page 3 again.
					curpage--;
					listView.setLoadFull(hasMore, isZero);
				}
				listView.getHandler().sendEmptyMessageDelayed(0, 1000);
				toast(OrderListActivity.this, "操作失败");
			}
		});
	}

	/**
	 * Requests a single banner ad for the fixed code ID with the given express and image sizes;
	 * results arrive on the listener below.
	 */
	private void loadBannerAD() {
		//创建TTAdNative对象,用于调用广告请求接口
		mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

		//创建广告请求参数AdSlot
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId("942341429")
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize(540, 75)
				.setImageAcceptedSize(1080, 150)
				.build();
		mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.d("devtag", "load error : " + code + ", " + message);
				// A failed load leaves the container empty rather than showing any earlier
				// content.
				mBannerContainer.removeAllViews();
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				if (ads == null || ads.size() == 0){
					return;
				}
				// Only the first ad is kept, because the slot asks for one.
				mTTAd = ads.get(0);
				bindAdListener(mTTAd);
				// The render result reaches the interaction listener, so bindAdListener must run
				// before render or onRenderSuccess would never be seen.
				mTTAd.render();

			}
		});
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
				// Clearing first keeps at most one banner view in the container.
				mBannerContainer.removeAllViews();
				mBannerContainer.addView(view);
				// Each successful render starts a new thread and gives it the activity's handler,
				// whose message with what 0 empties the container.
				new Thread(new CodeCountor(handler, 5)).start();
			}
		});

	}
}
