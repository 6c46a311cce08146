/*
 * Displays OrderEntity records as list rows and opens OrderDetailActivity with the order id when a
 * row is tapped. Each row shows the order number, a status label, the goods image, name, unit
 * price and quantity, the order time and a computed total. Status codes "1", "2" and "3" map to
 * fixed labels. The goods image is loaded through ImageLoaderUtil with a default placeholder. Taps
 * are throttled by a one-second gap measured from the last accepted tap on any row of this
 * adapter.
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
import com.evmetia.advert.login.OrderDetailActivity;
import com.evmetia.advert.login.entity.OrderEntity;
import com.evmetia.advert.util.CommonUtil;
import com.evmetia.advert.util.ImageLoaderUtil;
import com.evmetia.advert.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private Activity activity;
	private List<OrderEntity> list = new ArrayList<OrderEntity>();
	/**
	 * Time in milliseconds of the last accepted tap. Starting at 0 lets the first tap through.
	 */
	private long firstTime = 0;
    /**
     * Minimum gap in milliseconds between two accepted taps.
     */
    private long interval = 1000;

	public OrderListAdapter() {
	}
	
	public OrderListAdapter(Activity activity, List<OrderEntity> list){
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
		final OrderEntity orderEntity = list.get(position);   
		ViewHolder holder = null;
		// Inflation needs the Activity. Without it, holder stays null.
		if (activity != null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.layout_order_list_item,
						null);
				holder.tv_goods_name = (TextView) convertView
						.findViewById(R.id.tv_goods_name);
				holder.tv_goods_price = (TextView) convertView
						.findViewById(R.id.tv_goods_price);
				holder.tv_goods_num = (TextView) convertView
						.findViewById(R.id.tv_goods_num);
				holder.tv_order_time = (TextView) convertView
						.findViewById(R.id.tv_order_time);
				holder.tv_order_id = (TextView) convertView
						.findViewById(R.id.tv_order_id);
				holder.tv_order_status = (TextView) convertView
						.findViewById(R.id.tv_order_status);
				holder.tv_order_price = (TextView) convertView
						.findViewById(R.id.tv_order_price);
				holder.tv_order_goods_num = (TextView) convertView
						.findViewById(R.id.tv_order_goods_num);
				holder.goods_pic = (ImageView) convertView
						.findViewById(R.id.goods_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		if (null != orderEntity) {
			holder.tv_order_id.setText(orderEntity.getOrderNo());
			// Any other status code sets no label.
			if("1".equals(orderEntity.getOrderStatus())) {
				holder.tv_order_status.setText("待发货");
			}else if("2".equals(orderEntity.getOrderStatus())){
				holder.tv_order_status.setText("待签收");
			}else if("3".equals(orderEntity.getOrderStatus())){
				holder.tv_order_status.setText("已完成");
			}
			// img_goods_default is passed as the fallback image for this row's goods picture.
			ImageLoaderUtil.load(activity, orderEntity.getGoodsImg(), R.mipmap.img_goods_default, holder.goods_pic);
			holder.tv_goods_name.setText(orderEntity.getGoodsName());
			// Unit price and quantity are shown as their raw strings with fixed text added before
			// or after them.
			holder.tv_goods_price.setText(orderEntity.getIntegral() + "福币");
			holder.tv_goods_num.setText(" × " + orderEntity.getNum());
			holder.tv_order_time.setText("订单时间" + orderEntity.getExchangeTime());
			holder.tv_order_goods_num.setText("共" + orderEntity.getNum() + "件商品");
			// The total is computed only when TextUtil.isNotEmpty accepts both strings. Both
			// strings are then parsed as int, so num "3" and integral "200" give 600 and the text
			// "600福币".
			if(TextUtil.isNotEmpty(orderEntity.getNum()) && TextUtil.isNotEmpty(orderEntity.getIntegral())){
				// The product is plain int arithmetic and wraps around if it passes
				// Integer.MAX_VALUE.
				int totalPrice = Integer.parseInt(orderEntity.getNum()) * Integer.parseInt(orderEntity.getIntegral());
				holder.tv_order_price.setText(totalPrice +"福币");
			}
		}
		// The listener is rebuilt on each bind so that the closure refers to this row's order.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long secondTime = System.currentTimeMillis();
                // Taps within interval ms of the last accepted tap are dropped. Only accepted taps
                // update firstTime.
                if (secondTime - firstTime <= interval) {
                    return;
                }
                firstTime = secondTime;
                Intent orderDetail = new Intent(activity,OrderDetailActivity.class);
        		orderDetail.putExtra("orderId", orderEntity.getId());
        		activity.startActivity(orderDetail);
        		CommonUtil.startActivityAnim(activity);
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the nine child views of an order row so they are looked up only when the row is first
	 * inflated.
	 */
	class ViewHolder {
		private TextView tv_goods_name;
		private TextView tv_goods_price;
		private TextView tv_goods_num;
		private TextView tv_order_time;
		private TextView tv_order_id;
		private TextView tv_order_status;
		private TextView tv_order_price;
		private TextView tv_order_goods_num;
		private ImageView goods_pic;
	}
}
