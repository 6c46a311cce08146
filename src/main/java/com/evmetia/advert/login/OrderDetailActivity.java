/*
 * Shows one order's detail screen. It reads orderId from the launching intent, then starts two
 * independent asynchronous requests: one for the order header and its tracking list, one for the
 * shipping address. Each callback parses the JSON envelope, passes code and msg to checkResult,
 * and fills only its own views when code is "200". Neither response waits for the other, so they
 * may arrive in either order. Tracking entries live in expressList, which the adapter holds, so
 * updates change that list in place and then call notifyDataSetChanged.
 */
package com.evmetia.advert.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.login.adapter.ExpressAdapter;
import com.evmetia.advert.login.entity.ExpressEntity;
import com.evmetia.advert.login.entity.OrderEntity;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.MyListView;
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
public class OrderDetailActivity extends BaseActivity {
	/**
	 * The empty default is replaced in onCreate by getStringExtra, which returns null when the
	 * intent has no "orderId" extra; the request then carries a null id.
	 */
	private String orderId = "";
	private ExpressAdapter adapter;
	private MyListView list;
	private TextView tv_address, tv_shr, tv_lxdh, tv_order_no, tv_order_time;
	/**
	 * The adapter is built over this exact instance, so it must be cleared and refilled rather
	 * than reassigned, or the list view would keep showing the old object.
	 */
	private ArrayList<ExpressEntity> expressList = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_detail);
		mBackButton = findViewById(R.id.back);
		orderId = getIntent().getStringExtra("orderId");
		tv_address = findViewById(R.id.tv_address);
		tv_shr = findViewById(R.id.tv_shr);
		tv_lxdh = findViewById(R.id.tv_lxdh);
		tv_order_no = findViewById(R.id.tv_order_no);
		tv_order_time = findViewById(R.id.tv_order_time);
		list = findViewById(R.id.list);
		// The adapter is attached before either request starts, so a callback can always call
		// notifyDataSetChanged on it.
		adapter = new ExpressAdapter(this, expressList);
		list.setAdapter(adapter);
		// Both calls only enqueue requests and return at once; onCreate finishes before any view
		// is filled.
		getData();
		initAddressInfo();
	}

	/**
	 * Requests the order by orderId and, on code "200", fills the order number and time labels and
	 * replaces the tracking list.
	 */
	public void getData() {
		final HashMap<String, String> pMap = new HashMap<>();
		pMap.put("id", orderId);
		Call<ResponseBody> vCall = RetrofitHelper.getInstance().getMyData().getOrderInfo(pMap);
		vCall.enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					// For a non-successful HTTP status Retrofit gives a null body, so the
					// resulting exception reaches the catch below and only a log line is written.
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
					// checkResult receives every parsed envelope, whatever its code, before the
					// success check.
					checkResult(result);
					if ("200".equals(vObj.getString("code"))) {
						JSONObject vData = vObj.getJSONObject("data");
						if (vData == null) {
							return;
						}

						// org.json's getJSONObject throws when the key is missing or not an
						// object, so a response without orderInfo jumps to the catch and the
						// tracking list is not touched either.
						JSONObject orderInfo = vData.getJSONObject("orderInfo");
						if (null != orderInfo) {
							OrderEntity info = GsonUtil.json2Bean(orderInfo, OrderEntity.class);
							if (null != info) {
								tv_order_no.setText("订单编号：" + info.getOrderNo());
								tv_order_time.setText("成交时间：" + info.getExchangeTime());
							}
						}

						JSONObject expressInfo = vData.getJSONObject("expressInfo");
						// The list is replaced only when "list" exists, is an array and is
						// non-empty; otherwise expressList keeps whatever it held before.
						if (null != expressInfo && expressInfo.has("list") && expressInfo.get("list") instanceof JSONArray) {
							JSONArray jsonArray = expressInfo.getJSONArray("list");
							if (null == jsonArray || jsonArray.length() <= 0) {
								return;
							}
							List<ExpressEntity> lists = GsonUtil.jsonToBeanList(jsonArray, ExpressEntity.class);

							expressList.clear();
							expressList.addAll(lists);
							adapter.notifyDataSetChanged();
						}

					}
				} catch (Exception e) {
					Log.d("devtag", "Exception = " + e.getMessage());
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// Network failures are only logged; the labels keep their layout defaults.
				Log.d("devtag", "Throwable.getMessage() = " + t.getMessage());

			}
		});
	}

	/**
	 * Fetches the shipping address with one fixed parameter, text=text; the request does not use
	 * orderId.
	 */
	public void initAddressInfo() {
		final HashMap<String, String> pMap = new HashMap<>();
		pMap.put("text", "text");
		Call<ResponseBody> vCall = RetrofitHelper.getInstance().getMyData().getAddressInfo(pMap);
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
						if (vData == null) {
							return;
						}
						// getString throws if any of these six keys is absent, so one missing
						// field leaves all three address views unchanged.
						String province = vData.getString("province");
						String city = vData.getString("city");
						String county = vData.getString("county");
						String address = vData.getString("address");
						String phone = vData.getString("phone");
						String name = vData.getString("name");


						// The street part alone decides whether the address is shown; the four
						// parts are joined with no separator, so "A", "B", "C" and "D" become
						// "ABCD".
						if (TextUtil.isNotEmpty(address)) {
							StringBuffer sb = new StringBuffer();
							sb.append(province).append(city).append(county).append(address);
							tv_address.setText("收货地址：" + sb.toString());
						}

						if (TextUtil.isNotEmpty(phone)) {
							// The phone is shown as-is, without the label prefix the other two
							// views get.
							tv_lxdh.setText(phone);
						}

						if (TextUtil.isNotEmpty(name)) {
							tv_shr.setText("收货人：" + name);
						}
					}
				} catch (Exception e) {
					Log.d("devtag", "Exception = " + e.getMessage());
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.d("devtag", "Throwable.getMessage() = " + t.getMessage());

			}
		});
	}
}
