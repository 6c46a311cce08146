/*
 * Display-only adapter that binds card entities into item views with the card number and an image
 * loaded with a default placeholder; it has no click handling or selection. It reads the caller's
 * list directly, so additions or removals show after notifyDataSetChanged, and it caches view
 * lookups in a holder stored as the view's tag.
 */
package com.evmetia.advert.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.login.entity.FuCardEntity;
import com.evmetia.advert.util.ImageLoaderUtil;

import java.util.ArrayList;

public class HomeFKAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument; the adapter keeps the caller's list object rather than
     * its own.
     */
    private ArrayList<FuCardEntity> fuCardList = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflate;

    public HomeFKAdapter(ArrayList<FuCardEntity> fuCardList, Activity activity) {
        this.fuCardList = fuCardList;
        this.activity = activity;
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
        // Ids equal positions, so they follow the list order rather than the cards themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflate = LayoutInflater.from(activity);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root's layout params from the XML are not applied.
            convertView = inflate.inflate(R.layout.layout_home_fucard_item, null);
            holder.tv_fk_num = (TextView) convertView.findViewById(R.id.tv_fk_num);
            holder.image_fk = (ImageView) convertView.findViewById(R.id.image_fk);
            holder.rl_all = (RelativeLayout) convertView.findViewById(R.id.rl_all);
            // Storing the holder as the tag lets recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FuCardEntity entity = fuCardList.get(position);
        // A null entry leaves a recycled view showing the previous position's number and image.
        if (entity != null) {
            holder.tv_fk_num.setText(entity.getNum());
            ImageLoaderUtil.load(activity, entity.getImg(), R.mipmap.img_fk_default, holder.image_fk);
        }
        return convertView;
    }

    public class ViewHolder {
        TextView tv_fk_num;
        ImageView image_fk;
        RelativeLayout rl_all;

    }
}
