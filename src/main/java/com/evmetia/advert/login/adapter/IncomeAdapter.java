/*
 * Lists IncomeEntity records as rows showing message, apply time, a signed amount and a label.
 * Records of type "1" show "+ amount" with a fixed label. Records of any other type show "-
 * amount" with a label chosen from status "1", "2" or "3". Rows are reused through a ViewHolder
 * kept in the view's tag, and the Activity given to the constructor is needed to inflate them.
 */
package com.evmetia.advert.login.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.login.entity.IncomeEntity;

import java.util.ArrayList;
import java.util.List;

public class IncomeAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * The two-argument constructor replaces this with the caller's list object.
	 */
	private List<IncomeEntity> list = new ArrayList<IncomeEntity>();

	public IncomeAdapter() {
	}
	
	public IncomeAdapter(Activity activity, List<IncomeEntity> list){
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IncomeEntity incomeEntity = list.get(position);   
		ViewHolder holder = null;
		// Without an Activity nothing is inflated and holder stays null.
		if (activity != null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.layout_income_item,
						null);
				holder.tv_sign = (TextView) convertView
						.findViewById(R.id.tv_sign);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_sender = (TextView) convertView
						.findViewById(R.id.tv_sender);
				holder.tv_sum = (TextView) convertView
						.findViewById(R.id.tv_sum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		if (null != incomeEntity) {
			holder.tv_sender.setText(incomeEntity.getMsg());
			holder.tv_time.setText(incomeEntity.getApplyTime());
			if("1".equals(incomeEntity.getType())){
				// The amount string is joined as it is. For amount "12.50", type "1" shows "+
				// 12.50" and any other type shows "- 12.50".
				holder.tv_sum.setText("+ " + incomeEntity.getAmount());
				holder.tv_sign.setText("获得收益");
			}else{
				holder.tv_sum.setText("- " + incomeEntity.getAmount());
				// A status other than "1", "2" or "3" sets no label in this branch.
				if("1".equals(incomeEntity.getStatus())) {
					holder.tv_sign.setText("待支付");
				}else if("2".equals(incomeEntity.getStatus())){
					holder.tv_sign.setText("支付成功");
				}else if("3".equals(incomeEntity.getStatus())){
					holder.tv_sign.setText("支付失败");
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the four child views of an income row so they are looked up only when the row is
	 * first inflated.
	 */
	class ViewHolder {
		private TextView tv_sign;
		private TextView tv_time;
		private TextView tv_sender;
		private TextView tv_sum;
	}
}
