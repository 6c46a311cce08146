/*
 * Binds a two-column goods grid for a ListView. Each adapter position is one row: a list whose
 * first entry fills the left cell and whose second entry fills the right cell only when the row
 * holds exactly two. getView reuses inflated rows through ViewHolder tags, fills image, name,
 * price and stock, and wires each cell to open GoodsDetailActivity with that good's id. A single
 * click timestamp on the adapter debounces clicks across every cell. When the chosen entity
 * carries a TTNativeExpressAd, getView points mBannerContainer at the current row, bindAdListener
 * captures it, and render() is called; onRenderSuccess then moves the rendered view into that
 * captured container.
 */
package com.evmetia.advert.integralstore.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evmetia.advert.R;
import com.evmetia.advert.integralstore.GoodsDetailActivity;
import com.evmetia.advert.integralstore.entity.GoodsEntity;
import com.evmetia.advert.util.CommonUtil;
import com.evmetia.advert.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * The outer list holds the rows and each inner list holds the goods of one row; getView reads
     * at most indexes 0 and 1. The constructor replaces this empty default with the caller's own
     * list, not a copy.
     */
    private List<List<GoodsEntity>> goodsList = new ArrayList<>();
    /**
     * Time in ms of the last accepted cell click. It is shared by both cells of every row, so a
     * click anywhere blocks clicks everywhere for interval ms.
     */
    private long firstTime = 0L;
    /**
     * Debounce window in ms: a click is accepted only when more than this has passed since
     * firstTime.
     */
    private long interval = 1000;
    private long startTime = 0;
    /**
     * Reassigned on every getView call. bindAdListener keeps the value it finds, so the ad view
     * goes into the container of the row that asked for the render.
     */
    FrameLayout mBannerContainer;

    public GoodsListAdapter(Activity activity, List<List<GoodsEntity>> goodsList) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.goodsList = goodsList;
    }

    @Override
    public int getCount() {
        // Counts rows, not goods: rows [[a,b],[c]] give 2.
        return goodsList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the whole row list, not a single GoodsEntity.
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
            // Inflated with a null root, so the layout's root layout_ attributes are not resolved
            // against the ListView.
            convertView = inflater.inflate(R.layout.goods_list_item, null);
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
            // The holder rides on the view's tag, so a recycled convertView gets its child views
            // back without another findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Looked up on every bind rather than held in ViewHolder, so the field always points at
        // the view being bound now; bindAdListener keeps its own copy for the later render.
        mBannerContainer = (FrameLayout) convertView.findViewById(R.id.banner_container);

        // Only position 0 shows view_top; the else branch hides it again on rows recycled from
        // position 0.
        if (i == 0) {
            holder.view_top.setVisibility(View.VISIBLE);
        } else {
            holder.view_top.setVisibility(View.GONE);
        }
        final List<GoodsEntity> rowGoods = goodsList.get(i);
        // Hidden first so that a recycled row which last showed two goods does not keep its old
        // right cell when this row has one; the size == 2 branch shows it again.
        holder.ll_right.setVisibility(View.INVISIBLE);
        // With a null or empty row, all binding below is skipped and the view is returned as it
        // is.
        if (rowGoods != null && rowGoods.size() > 0) {
            final GoodsEntity entityLeft = rowGoods.get(0);
            ImageLoaderUtil.load(activity, entityLeft.getImg(), R.mipmap.img_goods_default, holder.image_left);
            holder.title_left.setText(entityLeft.getName());
            holder.price_left.setText(entityLeft.getIntegralNum() + "福币");
            holder.stock_left.setText("库存：" + entityLeft.getNum());
            // Example: clicks at 5000 ms and 5600 ms are 600 ms apart, which is not over 1000, so
            // the second is dropped and firstTime stays 5000; a click at 6200 ms is 1200 ms past
            // it and opens the detail screen.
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
            // Only a row of exactly two fills the right cell; any other size goes to the else
            // branch, which takes the ad from the left entity.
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
                // With two goods, the right entity's ad is used and the left entity's ad is
                // ignored. The listener is bound before render() so the render callback already
                // holds this row's container. The container is shown now and gets its child when
                // onRenderSuccess runs.
                if (entityRight.getmTTAd() != null) {
                    bindAdListener(entityRight.getmTTAd());
                    entityRight.getmTTAd().render();
                    mBannerContainer.setVisibility(View.VISIBLE);
                } else {
                    // With no ad, the container is collapsed, which also clears any visibility
                    // left over from a recycled row.
                    mBannerContainer.setVisibility(View.GONE);
                }
            } else {
                if (entityLeft.getmTTAd() != null) {
                    bindAdListener(entityLeft.getmTTAd());
                    entityLeft.getmTTAd().render();
                    mBannerContainer.setVisibility(View.VISIBLE);
                } else {
                    mBannerContainer.setVisibility(View.GONE);
                }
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

    /**
     * Attaches a render callback that moves the ad's view into the container captured at call
     * time, and adds a download listener only for interaction type 4. It must be called from
     * getView while mBannerContainer still points at the row being bound.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        // 绑定时的行容器，渲染完成时广告放回这一行
        final FrameLayout container = mBannerContainer;
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            // The click, show and render-failure callbacks do nothing.
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                container.removeAllViews();
                // 同一广告 view 可能还挂在之前复用的行里
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Added only after the view is detached, because addView on a view that still has
                // a parent throws IllegalStateException.
                container.addView(view);

            }
        });
        // only download-type ads (interaction type 4) get a download listener
        if (ad.getInteractionType() != 4) {
            return;
        }
        // Every download callback is empty, so progress, failure and install events are received
        // but not acted on.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

}
