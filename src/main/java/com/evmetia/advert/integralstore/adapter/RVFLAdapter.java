/*
 * Shows category names in a RecyclerView and tracks one selection by category id. A tap stores the
 * tapped entity's id, redraws every row so that only the matching name turns blue, and posts an
 * IdEvent of type INTEGRAL_SHOP_CENTER_TYPE_ID carrying that id on the default EventBus. Until the
 * first tap the selection is empty, and the first row is drawn as selected.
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

public class RVFLAdapter extends RecyclerView.Adapter<RVFLAdapter.MyViewHolder> {
    private Activity                 activity;
    private List<ClassificationEntity> flList = new ArrayList<>();
    /**
     * Id of the tapped category. The empty default means no tap yet, which makes position 0 look
     * selected.
     */
    private String                   selectPoi = "";

    public RVFLAdapter(Activity activity, List<ClassificationEntity> flList) {
        this.activity = activity;
        this.flList = flList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with the parent but not attached, so RecyclerView adds the view itself and the
        // XML layout params still apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_rv_fl_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        final ClassificationEntity entity = flList.get(i);
        // A null entry gets no text, listener or color.
        if (entity != null) {
            holder.tv_fl_name.setText(entity.getName());
            holder.ll_fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection is kept by id rather than position, and each bind compares it
                    // with that row's entity id.
                    selectPoi = entity.getId();
                    // A full refresh is needed so the previously selected row is redrawn black as
                    // well as the new one blue.
                    refresh();
                    //利用EventBus 发送选中的分类id
                    IdEvent event = new IdEvent();
                    event.object = selectPoi;//选中的id
                    event.event = IdEvent.Event.INTEGRAL_SHOP_CENTER_TYPE_ID;
                    EventBus.getDefault().post(event);
                }
            });
            // Example: with selectPoi "7", only the row whose id is "7" is blue; with selectPoi
            // empty, row 0 is blue and the rest are black.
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


    private void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return flList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_fl_name;
        LinearLayout ll_fl;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_fl_name = (TextView) itemView.findViewById(R.id.tv_fl_name);
            ll_fl = (LinearLayout) itemView.findViewById(R.id.ll_fl);

        }

    }
}
