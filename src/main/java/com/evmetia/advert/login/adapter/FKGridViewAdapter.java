/*
 * Adapter that binds card entities into grid cells showing name, number and an image loaded with a
 * default placeholder. It reads the caller's list directly, so the owning screen fills that list
 * and then calls notifyDataSetChanged to redraw. View lookups are cached in a holder kept as each
 * cell's tag. Cells have no click or selection handling.
 */
package com.evmetia.advert.login.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.login.entity.FuCardEntity;
import com.evmetia.advert.util.ImageLoaderUtil;

import java.util.ArrayList;

public class FKGridViewAdapter extends BaseAdapter {
    /**
     * Replaced in the constructor; the adapter holds the caller's list object, not a copy.
     */
    private ArrayList<FuCardEntity> fuCardList = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflate;

    public FKGridViewAdapter(ArrayList<FuCardEntity> fuCardList, Activity activity) {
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
        // Ids are positions, so they are only meaningful for the list order at the time of the
        // call.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflate = LayoutInflater.from(activity);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the item root's XML layout params are not applied
            // against the grid.
            convertView = inflate.inflate(R.layout.layout_fucard_item, null);
            holder.tv_fk_name = (TextView) convertView.findViewById(R.id.tv_fk_name);
            holder.tv_fk_num = (TextView) convertView.findViewById(R.id.tv_fk_num);
            holder.image_fk = (ImageView) convertView.findViewById(R.id.image_fk);
            holder.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
            // Saving the holder on the view lets a recycled cell skip the four lookups on later
            // binds.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FuCardEntity entity = fuCardList.get(position);
        // A null entry is skipped, so a recycled cell keeps the name, number and image it showed
        // for an earlier position.
        if (entity != null) {
            holder.tv_fk_name.setText(entity.getName());
            holder.tv_fk_num.setText(entity.getNum());
            ImageLoaderUtil.load(activity, entity.getImg(), R.mipmap.img_fk_default, holder.image_fk);
        }
        return convertView;
    }

    public class ViewHolder {
        TextView tv_fk_name;
        TextView tv_fk_num;
        ImageView image_fk;
        LinearLayout ll_all;
    }
}
