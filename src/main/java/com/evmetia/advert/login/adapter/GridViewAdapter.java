/*
 * Renders AmountEntity items as grid cells and lets the user pick one of them. Entries whose type
 * is "1" can be selected. They draw in white on a red background or in red, depending on their
 * checked flag. A click on one of them clears every flag, toggles the clicked entry and redraws
 * the grid through notifyDataSetChanged. Entries of any other type draw in grey, and a click on
 * them does nothing. Cells are reused through a ViewHolder stored as the view's tag.
 */
package com.evmetia.advert.login.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.login.entity.AmountEntity;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<AmountEntity> amountList = new ArrayList<AmountEntity>();
	/**
	 * Reassigned from the Activity at the start of every getView call.
	 */
	private LayoutInflater inflate ;

	public GridViewAdapter(ArrayList<AmountEntity> amountList,
			Activity activity) {
		this.amountList = amountList;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return amountList.size();
	}

	@Override
	public Object getItem(int position) {
		return amountList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		inflate = LayoutInflater.from(activity);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// A null parent makes the grid supply the cell's layout params and ignore those on the
			// root of layout_amount_item.
			convertView = inflate.inflate(R.layout.layout_amount_item , null);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tv_yuan = (TextView) convertView.findViewById(R.id.tv_yuan);
			holder.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AmountEntity amountEntity = amountList.get(position);
		if (null != amountEntity) {
			holder.tv_amount.setText(amountEntity.getName());
			// Colours and backgrounds are set in every branch because a reused cell keeps whatever
			// the previous item set on it.
			if("1".equals(amountEntity.getType())){
				if(amountEntity.isChecked()){
					holder.tv_amount.setTextColor(activity.getResources().getColor(R.color.color_white));
					holder.tv_yuan.setTextColor(activity.getResources().getColor(R.color.color_white));
					holder.ll_all.setBackground(activity.getResources().getDrawable(R.drawable.red_5_bg_selector));
				}else{
					holder.tv_amount.setTextColor(activity.getResources().getColor(R.color.color_red));
					holder.tv_yuan.setTextColor(activity.getResources().getColor(R.color.color_red));
					holder.ll_all.setBackground(activity.getResources().getDrawable(R.drawable.red_5_corner_bg));
				}
				
			}else{
				holder.tv_amount.setTextColor(activity.getResources().getColor(R.color.color_666666));
				holder.tv_yuan.setTextColor(activity.getResources().getColor(R.color.color_666666));
				holder.ll_all.setBackground(activity.getResources().getDrawable(R.drawable.grey_5_bg_selector));
			}
			// A new listener is attached on each bind so that the closure acts on the entity at
			// this position, not on the item the reused cell showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if("1".equals(amountEntity.getType())){
						// Clears all flags before the toggle so that an earlier selection
						// elsewhere in the grid is removed.
						resert();
						if(amountEntity.isChecked()){
							amountEntity.setChecked(false);
						}else{
							amountEntity.setChecked(true);
						}
						refresh();
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Sets checked to false on every entry of amountList. It does not redraw by itself; refresh
	 * does that.
	 */
	private void resert() {
		for (int i = 0; i < amountList.size(); i++) {
			amountList.get(i).setChecked(false);
		}
	}

	private void refresh() {
		this.notifyDataSetChanged();
	}

	public class ViewHolder {
		TextView tv_amount ;
		TextView tv_yuan ;
		LinearLayout ll_all ;
	}

}
