/*
 * Works like RVFLAdapter, except that taps post IdEvent type INTEGRAL_SHOP_CENTER_TYPE_ID2 and the
 * selection can be cleared from outside. Each bind colors a name blue when its id equals
 * selectPoi, or, when there is no selection, when it sits at position 0. refresh and initSelectPoi
 * are public so the owner can redraw the list or return to the first-row default.
 */
package com.evmetia.advert.integralstore.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.event.IdEvent;
import com.evmetia.advert.integralstore.entity.ClassificationEntity;
import com.evmetia.advert.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RVFLAdapter2 extends RecyclerView.Adapter<RVFLAdapter2.MyViewHolder> {
    private Activity                   activity;
    private List<ClassificationEntity> flList = new ArrayList<>();
    /**
     * Selected category id. It is empty before any tap or after initSelectPoi, and row 0 is
     * highlighted then.
     */
    private String                     selectPoi = "";

    public RVFLAdapter2(Activity activity, List<ClassificationEntity> flList) {
        this.activity = activity;
        this.flList = flList;
    }

    @NonNull
    @Override
    public RVFLAdapter2.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_rv_fl_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RVFLAdapter2.MyViewHolder holder, int i) {
        final ClassificationEntity entity = flList.get(i);
        // A null entry gets no text, listener or color.
        if (entity != null) {
            holder.tv_fl_name.setText(entity.getName());
            holder.ll_fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored as an id and matched against each entity's id on every bind.
                    selectPoi = entity.getId();
                    refresh();
                    //利用EventBus 发送选中的分类id
                    IdEvent event = new IdEvent();
                    event.object = selectPoi;//选中的id
                    // This enum value differs from the one RVFLAdapter posts, so subscribers can
                    // tell this list's taps apart from that list's.
                    event.event = IdEvent.Event.INTEGRAL_SHOP_CENTER_TYPE_ID2;
                    EventBus.getDefault().post(event);
                }
            });
            // Example: after a tap on id "12", only that row is blue; after initSelectPoi the
            // string is empty, so position 0 is blue whatever its id is.
            if (TextUtil.isNotEmpty(selectPoi)) {
                if (selectPoi.equals(entity.getId())) {
                    holder.tv_fl_name.setTextColor(activity.getResources().getColor(R.color.color_blue));
                } else {
                    holder.tv_fl_name.setTextColor(activity.getResources().getColor(R.color.color_black));
                }
            } else {
                if (i == 0) {
                    holder.tv_fl_name.setTextColor(activity.getResources().getColor(R.color.color_blue));
                } else {
                    holder.tv_fl_name.setTextColor(activity.getResources().getColor(R.color.color_black));
                }
            }
        }
    }


    /**
     * Rebinds all rows. Since flList is the caller's own list, callers can change it and then call
     * this to redraw.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Clears the selection without posting any event, then redraws so the first row shows as
     * selected again.
     */
    public void initSelectPoi() {
        selectPoi = "";
        refresh();
    }

    @Override
    public int getItemCount() {
        return flList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView     tv_fl_name;
        LinearLayout ll_fl;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_fl_name = (TextView) itemView.findViewById(R.id.tv_fl_name);
            ll_fl = (LinearLayout) itemView.findViewById(R.id.ll_fl);

        }

    }
}
