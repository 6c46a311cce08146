/*
 * Binds the same two-column goods rows as GoodsListAdapter, but inflates goods_list_item2 and has
 * no ad container or ad rendering. Each position is one row list: entry 0 fills the left cell, and
 * entry 1 fills the right cell only when the row holds exactly two. Each cell opens
 * GoodsDetailActivity with its good's id. Rows are recycled through ViewHolder tags, and one
 * adapter-wide timestamp debounces clicks on all cells.
 */
package com.evmetia.advert.integralstore.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.integralstore.GoodsDetailActivity;
import com.evmetia.advert.integralstore.entity.GoodsEntity;
import com.evmetia.advert.util.CommonUtil;
import com.evmetia.advert.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Rows of goods; only indexes 0 and 1 of each inner list are read. The constructor replaces
     * this default with the caller's own list.
     */
    private List<List<GoodsEntity>> goodsList = new ArrayList<>();
    /**
     * Last accepted click time in ms, common to every cell in every row.
     */
    private long firstTime = 0L;
    /**
     * A click counts only when more than 1000 ms have passed since firstTime.
     */
    private long interval = 1000;

    public GoodsListAdapter2(Activity activity, List<List<GoodsEntity>> goodsList) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.goodsList = goodsList;
    }

    @Override
    public int getCount() {
        // Number of rows; a row holds one or two goods.
        return goodsList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the row list at position i, not a single GoodsEntity.
        return goodsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The null root means the root layout_ attributes of goods_list_item2 are not resolved
            // against the parent.
            convertView = inflater.inflate(R.layout.goods_list_item2, null);
            holder.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
            holder.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
            holder.image_left = (ImageView) convertView.findViewById(R.id.image_left);
            holder.image_right = (ImageView) convertView.findViewById(R.id.image_right);
            holder.title_left = (TextView) convertView.findViewById(R.id.title_left);
            holder.title_right = (TextView) convertView.findViewById(R.id.title_right);
            holder.price_left = (TextView) convertView.findViewById(R.id.price_left);
            holder.price_right = (TextView) convertView.findViewById(R.id.price_right);
            holder.stock_left = (TextView) convertView.findViewById(R.id.stock_left);
            holder.stock_right = (TextView) convertView.findViewById(R.id.stock_right);
            holder.view_top = convertView.findViewById(R.id.view_top);
            // Tagging the holder lets a recycled convertView skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // view_top shows only on position 0 and is set to GONE on every other row, including rows
        // recycled from position 0.
        if (i == 0) {
            holder.view_top.setVisibility(View.VISIBLE);
        } else {
            holder.view_top.setVisibility(View.GONE);
        }
        final List<GoodsEntity> rowGoods = goodsList.get(i);
        // Reset before binding: otherwise a recycled row that showed two goods would keep its
        // right cell when this row has one.
        holder.ll_right.setVisibility(View.INVISIBLE);
        // With a null or empty row, every binding below is skipped.
        if (rowGoods != null && rowGoods.size() > 0) {
            final GoodsEntity entityLeft = rowGoods.get(0);
            ImageLoaderUtil.load(activity, entityLeft.getImg(), R.mipmap.img_goods_default, holder.image_left);
            holder.title_left.setText(entityLeft.getName());
            holder.price_left.setText(entityLeft.getIntegralNum() + "福币");
            holder.stock_left.setText("库存：" + entityLeft.getNum());
            // Example: a click at 3000 ms and another at 3800 ms are 800 ms apart, which is not
            // over 1000, so the second is ignored and firstTime stays 3000. Because firstTime is
            // shared, a left-cell click also blocks a right-cell click in another row for the same
            // window.
            holder.ll_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long secondTime = System.currentTimeMillis();
                    if (secondTime - firstTime > interval) {
                        firstTime = secondTime;
                        Intent intent = new Intent(activity, GoodsDetailActivity.class);
                        intent.putExtra("goodId", entityLeft.getId());
                        activity.startActivity(intent);
                        CommonUtil.startActivityAnim(activity);
                    }
                }
            });
            // Exactly two goods fill the right cell; a row of three or more shows only its first
            // good.
            if (rowGoods != null && rowGoods.size() == 2) {
                holder.ll_right.setVisibility(View.VISIBLE);
                final GoodsEntity entityRight = rowGoods.get(1);
                ImageLoaderUtil.load(activity, entityRight.getImg(), R.mipmap.img_goods_default, holder.image_right);
                holder.title_right.setText(entityRight.getName());
                holder.price_right.setText(entityRight.getIntegralNum() + "福币");
                holder.stock_right.setText("库存：" + entityRight.getNum());
                holder.ll_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long secondTime = System.currentTimeMillis();
                        if (secondTime - firstTime > interval) {
                            firstTime = secondTime;
                            Intent intent = new Intent(activity, GoodsDetailActivity.class);
                            intent.putExtra("goodId", entityRight.getId());
                            activity.startActivity(intent);
                            CommonUtil.startActivityAnim(activity);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout ll_left, ll_right;
        ImageView image_left, image_right;
        TextView title_left, title_right, price_left, price_right, stock_left, stock_right;
        View view_top;
    }

}
