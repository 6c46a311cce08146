/*
 * Binds a list of ExpressEntity records to list rows, showing each record's time and content text.
 * Row views are reused through a ViewHolder kept in the view's tag, and the divider line is hidden
 * only on the last row.
 */
package com.evmetia.advert.login.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.login.entity.ExpressEntity;

import java.util.ArrayList;

public class ExpressAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * The two-argument constructor replaces this with the caller's own list object, not a copy.
	 */
	private ArrayList<ExpressEntity> expressList = new ArrayList<ExpressEntity>();

	public ExpressAdapter() {}

	public ExpressAdapter(Activity activity,
			ArrayList<ExpressEntity> expressList) {
		this.activity = activity;
		this.expressList = expressList;
	}

	@Override
	public int getCount() {
		return expressList.size();
	}

	@Override
	public Object getItem(int position) {
		return expressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ExpressEntity expressEntity = expressList.get(position);   
		// The holder stays null when no Activity was given, because the Activity is the context
		// used for inflation.
		ViewHolder holder = null;
		if (activity != null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			if (null == convertView) {
				holder = new ViewHolder();
				// Inflating with a null parent means the root of layout_express_item gets its
				// layout params from the list rather than from the layout file.
				convertView = inflater.inflate(
						R.layout.layout_express_item,
						null);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.view_line = convertView.findViewById(R.id.view_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		if (null != expressEntity) {
			holder.tv_time.setText(expressEntity.getTime());
			holder.tv_content.setText(expressEntity.getContent());
			// Both branches set the visibility because a reused row keeps the state of the row
			// drawn before it. With 4 items, only position 3 hides the line.
			if(position == expressList.size() - 1){
				holder.view_line.setVisibility(View.GONE);
			}else{
				holder.view_line.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so that findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	class ViewHolder {
		private TextView tv_content;
		private TextView tv_time;
		private View view_line;
	}
	
}
