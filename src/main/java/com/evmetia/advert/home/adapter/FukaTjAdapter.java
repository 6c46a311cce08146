/*
 * Fills list rows from FuCardTjEntity items, showing each one's name, remark and image. getView
 * inflates the row layout only when no recycled view is passed in. It keeps the child views in a
 * ViewHolder stored as the view's tag and rebinds that holder when the row is reused. Row clicks
 * pass through a one-second gate kept in firstTime, which all rows share.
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
import com.evmetia.advert.home.entity.FuCardTjEntity;
import com.evmetia.advert.util.ImageLoaderUtil;

import java.util.ArrayList;

public class FukaTjAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<FuCardTjEntity> fuCardList = new ArrayList<FuCardTjEntity>();
	private LayoutInflater inflater;
	private long firstTime = 0;
	private long interval = 1000;

	public FukaTjAdapter() {
		super();
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so changes made to that list appear once
	 * the adapter is told its data changed.
	 */
	public FukaTjAdapter(Activity activity, ArrayList<FuCardTjEntity> _fuCardList) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.fuCardList = _fuCardList;
	}

	@Override
	public int getCount() {
		return fuCardList.size();
	}

	@Override
	public Object getItem(int position) {
		return fuCardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, e.g. position 3 gives id 3.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final FuCardTjEntity fuCardTjEntity = fuCardList.get(position);

		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.layout_fuka_tj_item, null);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
			holder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A null entry leaves the recycled view showing whatever text and image it held before.
		if (fuCardTjEntity != null) {
			holder.tv_name.setText(fuCardTjEntity.getName());
			holder.tv_remark.setText(fuCardTjEntity.getRemark());

			ImageLoaderUtil.load(activity, fuCardTjEntity.getImg(),
					R.mipmap.img_fk_default, holder.iv_img);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ignore repeated clicks within the interval
					long secondTime = System.currentTimeMillis();
					// firstTime starts at 0, so the first click passes. With clicks at 5000 and
					// 5800 ms the second is dropped (800 is not above 1000), while one at 6001 ms
					// passes.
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
		ImageView iv_img;
	}

}
