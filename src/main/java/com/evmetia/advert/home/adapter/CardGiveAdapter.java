/*
 * Binds a list of card entities into item views that show a number, an image loaded with a default
 * placeholder, and a check marker used for single selection. Selection lives in each entity's
 * check flag. A tap clears every flag through reset, sets the tapped entity's flag, hides the
 * marker view remembered in ll_check_old and shows the tapped item's marker. The list is the
 * caller's own object, so changes to it appear once notifyDataSetChanged is called.
 */
package com.evmetia.advert.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.login.entity.FuCardEntity;
import com.evmetia.advert.util.ImageLoaderUtil;

import java.util.ArrayList;

public class CardGiveAdapter extends BaseAdapter {
    /**
     * The constructor replaces this initial list with the caller's list, so the adapter reads the
     * caller's object directly.
     */
    private ArrayList<FuCardEntity> fuCardList = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflate;
    /**
     * Marker view of the item most recently bound as checked or tapped; the click handler hides it
     * before showing a new one.
     */
    private LinearLayout ll_check_old;

    public CardGiveAdapter(ArrayList<FuCardEntity> fuCardList, Activity activity) {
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
        // The position doubles as the id, so an id stays with an item only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflate = LayoutInflater.from(activity);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout root's own layout params are not applied
            // against the parent view.
            convertView = inflate.inflate(R.layout.layout_card_give_item, null);
            holder.tv_fk_num = (TextView) convertView.findViewById(R.id.tv_fk_num);
            holder.image_fk = (ImageView) convertView.findViewById(R.id.image_fk);
            holder.rl_all = (RelativeLayout) convertView.findViewById(R.id.rl_all);
            holder.ll_check = (LinearLayout) convertView.findViewById(R.id.ll_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For a null entry nothing is rebound, so a recycled view keeps the content of whatever
        // position it last showed.
        final FuCardEntity entity = fuCardList.get(position);
        if (entity != null) {
            holder.tv_fk_num.setText(entity.getNum());
            ImageLoaderUtil.load(activity, entity.getImg(), R.mipmap.img_fk_default, holder.image_fk);
            // Set from the entity's flag on every bind, because a recycled convertView may still
            // show the marker it had for another position.
            holder.ll_check.setVisibility(entity.isCheck() ? View.VISIBLE : View.GONE);
            if (entity.isCheck()) {
                // Remembering a checked item's marker during binding lets the first tap hide a
                // marker that came preselected from the data.
                ll_check_old = holder.ll_check;
            }
            // A new listener is set on every bind so it captures this position's entity and holder
            // rather than those of the view's previous position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing all flags before setting this one leaves exactly one checked entity
                    // in the data, so later rebinds show only the tapped item's marker.
                    reset();
                    entity.setCheck(true);
                    if(ll_check_old != null){
                        ll_check_old.setVisibility(View.GONE);
                    }
                    // 将此时被选的按钮保存,以便下次选择的时候将此按钮的颜色变成未选择的颜色
                    holder.ll_check.setVisibility(View.VISIBLE);
                    ll_check_old = holder.ll_check;

                }
            });
        }
        return convertView;
    }

    /**
     * Unchecks every entity in place without refreshing views; visible markers change only through
     * the click handler or the next bind.
     */
    public void reset() {
        for (int i = 0; i < fuCardList.size(); i++) {
            fuCardList.get(i).setCheck(false);
        }
    }

    public class ViewHolder {
        TextView tv_fk_num;
        ImageView image_fk;
        RelativeLayout rl_all;
        LinearLayout ll_check;

    }
}
