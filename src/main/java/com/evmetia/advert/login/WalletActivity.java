/*
 * Shows the user's balance and a grid of selectable amounts loaded from the server, and submits
 * the selected amount. It also shows a banner ad that is cleared after a countdown. initView wires
 * the click handlers, shows the cached balance, then starts the user-info request, the amount-list
 * request and the banner load, all asynchronous. The withdraw button runs Check, which stores the
 * chosen amount in a field, and then getProfitInfo sends it; a "200" reply opens the confirm popup
 * and reloads the balance and the amount list. amountList is the same list the grid adapter
 * renders, so it is refilled in place and the adapter is then notified.
 */
package com.evmetia.advert.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.login.adapter.GridViewAdapter;
import com.evmetia.advert.login.entity.AmountEntity;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.CodeCountor;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.TTAdManagerHolder;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.BackTopBar;
import com.evmetia.advert.view.ConfimPopup;
import com.evmetia.advert.view.MyGridView;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EnableDragToClose()
public class WalletActivity extends BaseActivity {
	private Button btn_tx;

	private MyGridView gv_tp;
	private TextView tv_zysx;
	private TextView tv_my_ye;
	private GridViewAdapter gridViewAdapter;

	private ConfimPopup confimPopup;
	private FrameLayout mBannerContainer;

	/**
	 * Both click listeners share this timestamp, so a click on either view within interval ms of
	 * the last accepted click on either view is ignored.
	 */
	private long firstTime = 0;

	private long interval = 1000; // 二次点击间隔

	private TTAdNative mTTAdNative;
	private TTNativeExpressAd mTTAd;

	private TextView titleRight;

	/**
	 * This same instance is handed to GridViewAdapter. It is cleared and refilled in place rather
	 * than replaced, so notifyDataSetChanged picks up new entries.
	 */
	private ArrayList<AmountEntity> amountList = new ArrayList<AmountEntity>();

	/**
	 * Written by Check and read by getProfitInfo, so Check must run first in each submit.
	 */
	private String amount = "";
	private BackTopBar top_bar;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_wallet);

		top_bar = (BackTopBar) findViewById(R.id.top_bar);
		top_bar.hideBottomView(true);
		mBackButton = (ImageButton) findViewById(R.id.back);
		initView();
	}

	private void initView() {
		titleRight = (TextView) findViewById(R.id.title_right);
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long currentTime = System.currentTimeMillis();

				// Example: a click at 5000 ms is accepted and stored; a click at 5600 ms gives
				// 600, not above 1000, and returns early; a click at 6001 ms is accepted again.
				if (currentTime - firstTime > interval) {
					firstTime = currentTime;
				} else {
					return;
				}
				toActivity(WalletActivity.this, IncomeActivity.class);
			}
		});
		btn_tx = (Button) findViewById(R.id.btn_tx);
		btn_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long currentTime = System.currentTimeMillis();

				if (currentTime - firstTime > interval) {
					firstTime = currentTime;
				} else {
					return;
				}
				if (Check()) {
					getProfitInfo();
				}
			}
		});
		tv_zysx = (TextView) findViewById(R.id.tv_zysx);
		tv_my_ye = (TextView) findViewById(R.id.tv_my_ye);
		// Shows the cached profit at once; getUserInfo overwrites it when its reply arrives.
		tv_my_ye.setText(User.getUser().getProfit());
		gv_tp = (MyGridView) findViewById(R.id.gv_tp);
		gridViewAdapter = new GridViewAdapter(amountList, this);
		gv_tp.setAdapter(gridViewAdapter);

		// Both requests are enqueued and may finish in either order; each updates its own views.
		getUserInfo();
		getProfitAmountList();


		// 初始化广告
		mBannerContainer = (FrameLayout) findViewById(R.id.banner_container);
		loadBannerAD();

	}

	/**
	 * Returns true only when an amount is selected and it is not larger than the known profit. If
	 * several entries are checked, the loop keeps the last one. Example: profit "50" and selected
	 * "100" gives 50 < 100, so it shows the not-enough toast and returns false. If the profit is
	 * empty, the comparison is skipped and any selected amount passes.
	 */
	public boolean Check() {
		// 每次重新取当前选中的金额，避免沿用上次的选择
		amount = "";
		for (int i = 0; i < amountList.size(); i++) {

			if (amountList.get(i).isChecked()) {
				amount = amountList.get(i).getName();
			}

		}

		if (TextUtil.isEmpty(amount)) {
			toast(this, getResources().getString(R.string.please_select_amount));
		} else {
			if (TextUtil.isNotEmpty(User.getUser().getProfit()) && Double.parseDouble(User.getUser().getProfit()) < Double
					.parseDouble(amount)) {
				toast(this, getResources().getString(R.string.amount_isnot_enough));
			} else {
				return true;
			}
		}

		return false;
	}

	private void getProfitInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("amount", amount);
		Call<ResponseBody> call =
				RetrofitHelper.getInstance().getMyData().getProfitInfo(params);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					// For a reply without a body, body() returns null. The resulting exception
					// lands in the catch below and shows the failure toast.
					String source = new String(response.body().bytes());
					if (!TextUtil.isEmpty(source)) {
						JSONObject mObject = new JSONObject(source);
						if (mObject != null) {
							String code = mObject.getString("code");
							String msg = mObject.getString("msg");
							Result mBase = new Result();
							mBase.setCode(code);
							mBase.setMsg(msg);
							// checkResult receives every reply before this code looks at the code
							// value.
							checkResult(mBase);

							// On success, both lists are reloaded. Reloading the amounts rebuilds
							// every AmountEntity, so the previous selection is not kept.
							if ("200".equals(mObject.getString("code"))) {

								if (TextUtil.isNotEmpty(mBase.getMsg())) {
									showConfimPopup(mBase.getMsg());
								}
								getUserInfo();
								getProfitAmountList();
							} else {
								if (TextUtil.isNotEmpty(mBase.getMsg())) {
									toast(WalletActivity.this, mBase.getMsg());
								}
							}
						}
					}
				} catch (Exception e) {
					Log.d("devlog", "Exception = " + e.getMessage());
					toast(WalletActivity.this, "操作失败");
				} finally {
					// Runs whether parsing succeeded or failed, so the grid is always redrawn
					// after a reply.
					gridViewAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.d("devlog", "Throwable.getMessage() = " + t.getMessage());
				toast(WalletActivity.this, "操作失败");
			}
		});
	}

	/**
	 * Each call creates a new popup and replaces the field. The handler is attached after showing,
	 * and the popup posts its button events to it. what 10100 dismisses the popup and also
	 * finishes this screen. 10101 and 10102 only dismiss it. Any other value is ignored.
	 */
	public void showConfimPopup(String msg) {

		confimPopup = new ConfimPopup(this);
		confimPopup.setAlertText(msg);
		confimPopup.setLeftButton("返回");
		confimPopup.setRightButton("继续提现");

		confimPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		confimPopup.mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 10100:
						// The isShowing check keeps a repeated message from dismissing or
						// finishing a second time.
						if (confimPopup != null && confimPopup.isShowing()) {
							confimPopup.dismiss();
							finish();
						}
						break;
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
					default:
						break;
				}
			}
		};
	}

	private void getProfitAmountList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("text", "text");
		Call<ResponseBody> call =
				RetrofitHelper.getInstance().getMyData().getProfitAmountList(params);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					String source = new String(response.body().bytes());
					if (!TextUtil.isEmpty(source)) {
						JSONObject mObject = new JSONObject(source);
						if (mObject != null) {
							String code = mObject.getString("code");
							String msg = mObject.getString("msg");
							Result mBase = new Result();
							mBase.setCode(code);
							mBase.setMsg(msg);
							checkResult(mBase);

							if ("200".equals(mObject.getString("code"))) {
								JSONObject data = mObject.getJSONObject("data");
								if (data != null) {
									if (data.has("content")) {
										String content = data.getString("content");
										tv_zysx.setText(content);
									}

									// Only the first amount depends on oneStatus. Example: amounts
									// ["10","50"] with oneStatus "0" gives 10 type "0" and 50 type
									// "1". With oneStatus "1", both get type "1". A missing
									// oneStatus counts as not "1".
									String oneStatus = "";
									if (data.has("oneStatus")) {
										oneStatus = data.getString("oneStatus");
									}
									// The list is cleared before the array is read. If "amounts"
									// is missing, getJSONArray throws after the clear, and the
									// finally block shows an empty grid.
									amountList.clear();
									JSONArray amounts = data.getJSONArray("amounts");
									if (amounts != null && amounts.length() > 0) {
										List<String> tempList =
												GsonUtil.jsonToBeanList(amounts, String.class);
										// Each array element becomes one AmountEntity named by
										// that string, in server order.
										if (tempList != null && tempList.size() > 0) {
											for (int i = 0; i < tempList.size(); i++) {
												AmountEntity amountEntity = new AmountEntity();
												amountEntity.setName(tempList.get(i));
												if (i == 0) {
													if ("1".equals(oneStatus)) {
														amountEntity.setType("1");
													} else {
														amountEntity.setType("0");
													}
												} else {
													amountEntity.setType("1");
												}
												amountList.add(amountEntity);
											}
										}
									}
								}
							} else {
								// Failure replies only toast the server message; the list keeps
								// its previous entries because the clear above runs only on
								// success.
								if (TextUtil.isNotEmpty(mBase.getMsg())) {
									toast(WalletActivity.this, mBase.getMsg());
								}
							}
						}
					}
				} catch (Exception e) {
					// Parse errors here are only logged, unlike getProfitInfo, which also shows a
					// toast.
					Log.d("devlog", "Exception = " + e.getMessage());
				} finally {
					gridViewAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.d("devlog", "Throwable.getMessage() = " + t.getMessage());
			}
		});
	}

	public void getUserInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("text", "text");
		Call<ResponseBody> call =
				RetrofitHelper.getInstance().getLoginRegisterData().getUserInfo(params);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					String source = new String(response.body().bytes());
					if (!TextUtil.isEmpty(source)) {
						JSONObject mObject = new JSONObject(source);
						if (mObject != null) {
							String code = mObject.getString("code");
							String msg = mObject.getString("msg");
							Result mBase = new Result();
							mBase.setCode(code);
							mBase.setMsg(msg);
							checkResult(mBase);

							if ("200".equals(mObject.getString("code"))) {
								JSONObject data = mObject.getJSONObject("data");
								if (data != null) {
									// getString throws when a key is absent. Because every read
									// comes before the first setter, a reply missing any field
									// leaves User and the balance view unchanged.
									String phone = data.getString("phone");
									String headImg = data.getString("headImg");
									String nickName = data.getString("nickName");
									String level = data.getString("level");
									String invateCode = data.getString("invateCode");
									String integral = data.getString("integral");
									String profit = data.getString("profit");
									String userID = data.getString("userID");

									User.getUser().setPhone(phone);
									User.getUser().setHeadImg(headImg);
									User.getUser().setNickName(nickName);
									User.getUser().setLevel(level);
									User.getUser().setInvateCode(invateCode);
									User.getUser().setIntegral(integral);
									User.getUser().setProfit(profit);
									User.getUser().setUserID(userID);
									// The balance is read back from User, so the view and the
									// shared User profit used by Check stay equal.
									tv_my_ye.setText(User.getUser().getProfit());
								}
							}
						}
					}
				} catch (Exception e) {
					Log.d("devlog", "Exception = " + e.getMessage());
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.d("devlog", "Throwable.getMessage() = " + t.getMessage());
			}
		});
	}

	private void loadBannerAD() {
		// 创建广告请求参数AdSlot
		mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

		// Requests a single banner, with the express view size given in dp and a separate image
		// size in pixels.
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId("YOUR_AD_CODE_ID") //广告位id
				.setSupportDeepLink(true)
				.setAdCount(1) //请求广告数量为1条
				.setExpressViewAcceptedSize(540f, 75f) //期望模板广告view的size,单位dp
				.setImageAcceptedSize(1080, 150)
				.build();
		// 请求广告，加载到资源后回调广告请求监听接口
		mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.d("devlog", "load error : " + code + ", " + message);
				// Clearing on error removes any banner left from an earlier load.
				mBannerContainer.removeAllViews();
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				if (ads == null || ads.size() == 0) {
					return;
				}
				// Only the first returned ad is used, even if more arrive.
				mTTAd = ads.get(0);

				// The listener is bound before render() so the render callbacks below reach it.
				bindAdListener(mTTAd);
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
				//返回view的宽高 单位 dp
				mBannerContainer.removeAllViews();
				// The container is emptied first so it holds at most one banner view.
				mBannerContainer.addView(view);
				// 倒计时结束后由handler移除广告
		   		new Thread(new CodeCountor(handler, 5)).start();
			}
		});
	}

	/**
	 * Created as a field on the UI thread, so its messages run there and can change the banner
	 * container. A what of 0 clears the banner; any other value does nothing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mBannerContainer.removeAllViews();
			}
		}
	};
}
