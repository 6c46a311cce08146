/*
 * Shows a ranking list from RankEntity items: a rank badge, user name, number, an optional remark
 * label and a round head image. getView reuses recycled rows through a ViewHolder tag. For
 * non-null items it resets each view whose text or visibility depends on the item, so a reused row
 * does not keep another rank's badge or label. Row clicks pass through a one-second gate in
 * firstTime, which all rows share.
 */
package com.evmetia.advert.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.home.entity.RankEntity;
import com.evmetia.advert.util.ImageLoaderUtil;
import com.evmetia.advert.view.CircleImageView;

import java.util.ArrayList;

public class RankAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<RankEntity> rankList = new ArrayList<RankEntity>();
	private LayoutInflater inflater;
	private long firstTime = 0;
	private long interval = 1000;

	public RankAdapter() {
		super();
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so the list's order is the order the
	 * ranks are drawn in.
	 */
	public RankAdapter(Activity activity, ArrayList<RankEntity> _rankList) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.rankList = _rankList;
	}

	@Override
	public int getCount() {
		return rankList.size();
	}

	@Override
	public Object getItem(int position) {
		return rankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final RankEntity rankEntity = rankList.get(position);

		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.layout_fuka_phb_item, null);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
			holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
			holder.image_head = (CircleImageView) view.findViewById(R.id.image_head);
			holder.tv_level = (TextView) view.findViewById(R.id.tv_level);
			holder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (rankEntity != null) {

			// the top three ranks show a medal image instead of the number
			if (position == 0) {
				holder.tv_level.setVisibility(View.GONE);
				holder.iv_img.setVisibility(View.VISIBLE);
				holder.iv_img.setBackgroundResource(R.mipmap.img_ph_1);
			} else if (position == 1) {
				holder.tv_level.setVisibility(View.GONE);
				holder.iv_img.setVisibility(View.VISIBLE);
				holder.iv_img.setBackgroundResource(R.mipmap.img_ph_2);
			} else if (position == 2) {
				holder.tv_level.setVisibility(View.GONE);
				holder.iv_img.setVisibility(View.VISIBLE);
				holder.iv_img.setBackgroundResource(R.mipmap.img_ph_3);
			} else {
				// From the fourth row on, the number is the position plus one (position 3 shows
				// "4") and the medal image is hidden.
				holder.tv_level.setText((position+1)+"");
				holder.tv_level.setVisibility(View.VISIBLE);
				holder.iv_img.setVisibility(View.GONE);
			}

			holder.tv_name.setText(rankEntity.getUserName());

			// Card status "2" shows a fixed remark label; any other value, null included, clears
			// the label and hides it.
			if ("2".equals(rankEntity.getCardStatus())){
				holder.tv_remark.setText("哈福猪");
				holder.tv_remark.setVisibility(View.VISIBLE);
			} else {
				holder.tv_remark.setText("");
				holder.tv_remark.setVisibility(View.GONE);
			}
			holder.tv_num.setText(rankEntity.getNum());

			// The head image falls back to the default placeholder drawable.
			ImageLoaderUtil.load(activity, rankEntity.getHeadImg(), R.mipmap.img_fk_default, holder.image_head);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ignore repeated clicks within the interval
					long secondTime = System.currentTimeMillis();
					// firstTime starts at 0, so the first click passes. Clicks at 5000 and 5800 ms
					// drop the second (800 is not above 1000), while one at 6001 ms passes.
					if (secondTime - firstTime > interval) {
						firstTime = secondTime;
					} else {
						return;
					}

				}
			});

		}
		return view;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_remark;
		TextView tv_level;
		TextView tv_num;
		ImageView iv_img;
		CircleImageView image_head;

	}

}
