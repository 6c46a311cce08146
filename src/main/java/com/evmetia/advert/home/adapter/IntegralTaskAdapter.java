/*
 * Lists reward tasks with their progress and points, and starts the task a row stands for. A type
 * "1" row plays a reward video: loadVideoAD requests it, onRewardVideoAdLoad stores the ad and
 * hooks its listeners, onRewardVideoCached shows it, and a finished playback or a bar click calls
 * taskComplete to report to the server. Any other type opens WebViewUrlActivity with the task URL.
 * The click timestamp, the pending ad and checkId are adapter fields shared by all rows, so a
 * report carries the id of the row clicked last.
 */
package com.evmetia.advert.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evmetia.advert.R;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.home.entity.IntegralTask;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.CommonUtil;
import com.evmetia.advert.util.TTAdManagerHolder;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.WebViewUrlActivity;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntegralTaskAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<IntegralTask> integralTaskList = new ArrayList<IntegralTask>();
	/**
	 * One timestamp serves the whole adapter, so a tap on any row within 1000 ms of an accepted
	 * tap on another row is ignored.
	 */
	private long firstTime = 0;
	private long interval = 1000;
	private TTAdNative mTTAdNative;
	private TTRewardVideoAd mttRewardVideoAd;
	private final String TAG = "leiwei";
	/**
	 * Written by each accepted click and sent by taskComplete as the "id" parameter.
	 */
	private String checkId = "";
	private boolean mHasShowDownloadActive = false;
	/**
	 * Set to "1" when the video plays to the end and to "2" when the video bar is clicked, then
	 * passed straight to taskComplete.
	 */
	private String degree = "";

	public IntegralTaskAdapter() {
		super();
	}

	public IntegralTaskAdapter(Activity activity, ArrayList<IntegralTask> _integralTaskList) {
		this.activity = activity;
		this.integralTaskList = _integralTaskList;
	}

	@Override
	public int getCount() {
		return integralTaskList.size();
	}

	@Override
	public Object getItem(int position) {
		return integralTaskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final IntegralTask entity = integralTaskList.get(position);
		LayoutInflater inflater = LayoutInflater.from(activity);
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.layout_integral_task_item, null);
			holder.btn_task = (Button) view.findViewById(R.id.btn_task);
			holder.tv_task_title = (TextView) view.findViewById(R.id.tv_task_title);
			holder.tv_task_content = (TextView) view.findViewById(R.id.tv_task_content);
			holder.iv_task = (ImageView) view.findViewById(R.id.iv_task);
			holder.tv_task_integral = (TextView) view.findViewById(R.id.tv_task_integral);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (entity != null) {
			// Type "1" is a video task; any other value, null included, is shown and handled as a
			// browse task.
			if ("1".equals(entity.getType())) {
				holder.tv_task_title.setText("视频任务");
				holder.iv_task.setBackgroundResource(R.mipmap.img_task_sp);
			} else {
				holder.tv_task_title.setText("浏览任务");
				holder.iv_task.setBackgroundResource(R.mipmap.img_task_yd);
			}
			// Progress reads like "(2/5)" from the completed count and the target, and the points
			// read like "+10".
			holder.tv_task_content.setText("(" +entity.getTaskCompNum() + "/" + entity.getNum() + ")");
			holder.tv_task_integral.setText("+" + entity.getIntegral());

			// A task counts as done only when the target is non-empty and equals the completed
			// count as text, so "5" and "5" match but "5" and "05" do not. Clearing the listener
			// stops a recycled row from keeping an earlier row's click action.
			if (TextUtil.isNotEmpty(entity.getNum()) && entity.getNum().equals(entity.getTaskCompNum())) {
				holder.btn_task.setText("已完成");
				holder.btn_task.setBackground(activity.getResources().getDrawable(R.drawable.grey_10_bg_selector));
				view.setOnClickListener(null);
			} else {
				holder.btn_task.setText("去完成");
				holder.btn_task.setBackground(activity.getResources().getDrawable(R.drawable.blue_10_bg_selector));
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ignore repeated clicks within the interval
						long secondTime = System.currentTimeMillis();
						// firstTime starts at 0, so the first tap passes. Taps at 5000 and 5800 ms
						// drop the second (800 is not above 1000), while one at 6001 ms passes.
						if (secondTime - firstTime > interval) {
							firstTime = secondTime;
						} else {
							return;
						}

						checkId = entity.getId();
						if ("1".equals(entity.getType())) {
							// The integral must be an integer string, because parseInt throws on
							// anything else. With no integral the reward is 5 and "5" is sent as
							// second.
							if (TextUtil.isNotEmpty(entity.getIntegral())) {
								loadVideoAD(Integer.parseInt(entity.getIntegral()), entity.getTaskCompNum());
							} else {
								loadVideoAD(5, "5");
							}

						} else {
							// Browse tasks pass the URL, task id and completed count to the web
							// page activity under the "weburl", "id" and "second" keys.
							Intent intentActivity = new Intent(activity, WebViewUrlActivity.class);
							intentActivity.putExtra("weburl", entity.getUrl());
							intentActivity.putExtra("title", "浏览任务");
							intentActivity.putExtra("id", entity.getId());
							intentActivity.putExtra("second", entity.getTaskCompNum());
							activity.startActivity(intentActivity);

							CommonUtil.startActivityAnim(activity);
						}
					}
				});
			}

		}
		return view;
	}

	class ViewHolder {
		Button btn_task;
		TextView tv_task_title;
		TextView tv_task_content;
		ImageView iv_task;
		TextView tv_task_integral;

	}

	/**
	 * Builds the reward-video request with addValue as the reward amount and loads it. second is
	 * captured by the listeners and sent with each completion report.
	 */
	private void loadVideoAD(int addValue, final String second) {
		mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
		AdSlot adSlot = new AdSlot.Builder().setCodeId("942341430").setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).setRewardName("福币") // 奖励的名称
				.setRewardAmount(addValue) // 奖励的数量
				.setUserID("user123")// 用户id,必传参数
				.setOrientation(1) // 视频播放方向
				.setMediaExtra("media_extra") // 用户透传的信息，可不传
				.build();

		// 请求广告
		mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
			@Override
			public void onError(int code, String message) {
				// A load error only shows the ad service's message; no report is sent.
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}

			// 视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
			@Override
			public void onRewardVideoCached() {
				Log.d(TAG, "rewardVideoAd video cached");
				// Shows the ad only if onRewardVideoAdLoad has already stored it, then drops the
				// reference so the same ad cannot be shown a second time.
				if (mttRewardVideoAd != null) {
					// 在获取到广告后展示
					mttRewardVideoAd.showRewardVideoAd(activity);
					mttRewardVideoAd = null;
				}
			}

			// 视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
			@Override
			public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
				// Stores the ad for onRewardVideoCached to show and wires its playback and
				// download callbacks.
				mttRewardVideoAd = ad;
				mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

					@Override
					public void onAdShow() {
						Log.d(TAG, "rewardVideoAd show");
					}

					@Override
					public void onAdVideoBarClick() {
						degree = "2";
						// A bar click and a full playback each call taskComplete, so a viewing
						// that has both sends two reports with different degrees.
						taskComplete(degree, second);
					}

					@Override
					public void onAdClose() {
					}

					// 视频播放完成回调
					@Override
					public void onVideoComplete() {
						degree = "1";
						taskComplete(degree, second);
					}

					@Override
					public void onVideoError() {
					}

					// 视频播放完成后，奖励一个奖励的回调
					@Override
					public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

					}

					@Override
					public void onSkippedVideo() {
					}
				});
				mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
					@Override
					public void onIdle() {
						// mHasShowDownloadActive is set on the first onDownloadActive and cleared
						// here when the download goes idle.
						mHasShowDownloadActive = false;

					}

					@Override
					public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
						if (!mHasShowDownloadActive) {
							mHasShowDownloadActive = true;

						}
					}

					@Override
					public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

					}

					@Override
					public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

					}

					@Override
					public void onDownloadFinished(long totalBytes, String fileName, String appName) {

					}

					@Override
					public void onInstalled(String fileName, String appName) {

					}
				});
			}

		});
	}

	/**
	 * Sends checkId, degree and second as a map through the task-center call. The reply is handled
	 * asynchronously in the Retrofit callback.
	 */
	public void taskComplete(String degree, String second) {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("id", checkId);
		map.put("degree", degree);
		map.put("second", second);

		RetrofitHelper.getInstance().getTaskCenterData().taskComplete(map).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					// Reads the raw body as text, and an empty body shows nothing. A null body or
					// a missing "code" or "msg" key throws into the catch below.
					String s = new String(response.body().bytes());
					if (!TextUtil.isEmpty(s)) {
						JSONObject jsonObject = new JSONObject(s);
						if (jsonObject != null) {
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("msg");
							Result result = new Result();
							result.setCode(code);
							result.setMsg(msg);

							// The Result goes through CommonUtil.checkResult first. Then code
							// "200" shows the message in a long toast, and other codes show it in
							// a short toast only when it is non-empty.
							CommonUtil.checkResult(result, activity);
							if ("200".equals(jsonObject.getString("code"))) {
								Toast.makeText(activity, result.getMsg(), Toast.LENGTH_LONG).show();
							} else {
								if (TextUtil.isNotEmpty(result.getMsg())) {
									Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {
					Log.d(TAG, "Exception = " + e.getMessage());
					// Any exception while reading or parsing shows a generic "operation failed"
					// toast.
					Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// Network failures are only logged, with no message shown to the user.
				Log.d(TAG, "Throwable.getMessage() = " + t.getMessage());
			}
		});
	}
}
