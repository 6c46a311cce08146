/*
 * Full-screen popup that shows a prize image and reports the user's choice only through mHandler
 * messages. The caller sets the image with setDrawPic and the share payload with setShareData.
 * setShareData must be called with a non-null entity before the share button can be seen, because
 * the click handler reads every field of shareEntity.
 */
package com.evmetia.advert.home;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evmetia.advert.R;
import com.evmetia.advert.home.entity.ShareEntity;
import com.evmetia.advert.util.ImageLoaderUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 合成福卡的结果：奖品图片；有分享内容时可分享给微信好友，分享后发送 10100，关闭发送 10101
 */
public class ComposePopup extends PopupWindow {
    /**
     * Public so the owner can replace it with a handler that reacts to 10100 and 10101. The
     * default Handler has no handling of its own, so the messages have no effect until it is
     * replaced. It must be created on a thread that has a Looper.
     */
    public Handler mHandler = new Handler();
    private final Context context;
    private final ImageView iv_draw_pic;
    private final View tv_share;
    private ShareEntity shareEntity;

    public ComposePopup(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_compose_popup, null);
        iv_draw_pic = (ImageView) view.findViewById(R.id.iv_draw_pic);
        tv_share = view.findViewById(R.id.tv_share);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an Activity, because the share action is built from it. The
                // shared text joins title, content and url on separate lines.
                new ShareAction((Activity) ComposePopup.this.context).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withText(shareEntity.getTitle() + "\n" + shareEntity.getContent() + "\n" + shareEntity.getUrl())
                        .share();
                mHandler.sendEmptyMessage(10100);
            }
        });
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(10101);
            }
        });
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setTouchable(true);
    }

    public void setDrawPic(String pic) {
        ImageLoaderUtil.load(context, pic, iv_draw_pic);
    }

    /**
     * 有分享内容才显示分享按钮
     */
    public void setShareData(ShareEntity shareEntity) {
        this.shareEntity = shareEntity;
        tv_share.setVisibility(shareEntity == null ? View.GONE : View.VISIBLE);
    }
}
