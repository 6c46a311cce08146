/*
 * Shows Message records in a list, drawing the title, content and creation time of each row, and
 * opens MessageDetailActivity when a row is tapped. The messageType passed to the constructor
 * chooses the row icon ("notice" or any other). It also decides whether unread styling applies:
 * only in "message" mode does read status "1" draw bold text and a darker time colour. A tap
 * passes the message id and type to the detail screen, sets the message's read status to "2" and
 * calls refresh so that the row is redrawn in the plain style. Taps are throttled by a timestamp
 * shared by all rows.
 */
package com.evmetia.advert.login.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.login.MessageDetailActivity;
import com.evmetia.advert.login.entity.Message;
import com.evmetia.advert.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterAdapter extends BaseAdapter {

	private Activity activity;
	private List<Message> list = new ArrayList<Message>();
	/**
	 * Time in milliseconds of the last accepted tap. It starts at 0, so the first tap always
	 * passes the gap check.
	 */
	private long firstTime = 0;
    /**
     * Minimum gap in milliseconds between two accepted taps, on any row.
     */
    private long interval = 1000;
    /**
     * Selects the icon, the read styling and the extra passed to the detail screen. It is fixed at
     * construction.
     */
    private String messageType;

	public MessageCenterAdapter() {
	}
	
	public MessageCenterAdapter(Activity activity, List<Message> list,String messageType){
		this.activity = activity;
		this.list = list;
		this.messageType = messageType;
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
		final Message message = list.get(position);   
		ViewHolder holder = null;
		if (activity != null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.layout_message_center_item,
						null);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_sender = (TextView) convertView
						.findViewById(R.id.tv_sender);
				holder.iv_sender = (ImageView) convertView
						.findViewById(R.id.iv_sender);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		if (null != message) {
			holder.tv_sender.setText(message.getTitle());
			holder.tv_content.setText(message.getContent());
			holder.tv_time.setText(message.getCreateTime());
			if("notice".equals(messageType)){
				holder.iv_sender.setBackgroundResource(R.mipmap.img_message_notice);
			}else{
				holder.iv_sender.setBackgroundResource(R.mipmap.img_message_message);
			}
		}
		// Every branch sets both the bold flag and the time colour because reused rows keep the
		// Paint state of the row drawn before them.
		if("message".equals(messageType)){
			if("1".equals(message.getReadStatus())){
				holder.tv_sender.getPaint().setFakeBoldText(true);
				holder.tv_content.getPaint().setFakeBoldText(true);
				holder.tv_time.setTextColor(activity.getResources().getColor(R.color.color_333333));
				holder.tv_time.getPaint().setFakeBoldText(true);
			}else{
				holder.tv_sender.getPaint().setFakeBoldText(false);
				holder.tv_content.getPaint().setFakeBoldText(false);
				holder.tv_time.setTextColor(activity.getResources().getColor(R.color.color_666666));
				holder.tv_time.getPaint().setFakeBoldText(false);
			}
		}else{
			holder.tv_sender.getPaint().setFakeBoldText(false);
			holder.tv_content.getPaint().setFakeBoldText(false);
			holder.tv_time.setTextColor(activity.getResources().getColor(R.color.color_666666));
			holder.tv_time.getPaint().setFakeBoldText(false);
		}
		// A new listener is attached on each bind so that the closure refers to this row's
		// message.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long secondTime = System.currentTimeMillis();
                // Example: a tap accepted at 5000 ms blocks a tap at 5800 (a gap of 800, which is
                // ≤ 1000) but not one at 6100. Blocked taps leave firstTime unchanged, so the gap
                // is always measured from the last accepted tap.
                if (secondTime - firstTime <= interval) {
                    return;
                }
                firstTime = secondTime;
                Intent messageDetail = new Intent(activity,MessageDetailActivity.class);
        		messageDetail.putExtra("messageId", message.getId());
        		messageDetail.putExtra("messageType", messageType);
        		activity.startActivity(messageDetail);
        		CommonUtil.startActivityAnim(activity);
        		//将当前条目设置为已读状态
        		message.setReadStatus("2");
        		// Rebinding after the status change drops the bold style from this row in
        		// "message" mode.
        		refresh();
			}
		});
		return convertView;
	}
	
	/**
	 * Makes the attached list rebind every row through notifyDataSetChanged.
	 */
	public void refresh(){
		this.notifyDataSetChanged();
	}
	
	class ViewHolder {
		private TextView tv_sender;
		private TextView tv_content;
		private TextView tv_time;
		private ImageView iv_sender;
	}
}
