/*
 * Full-screen, focusable popup that shows one image and reports a tap anywhere on it as message
 * 10101 to mHandler. Touches outside do not close it, so closing depends on whoever handles that
 * message.
 */
package com.evmetia.advert.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evmetia.advert.R;
import com.evmetia.advert.util.ImageLoaderUtil;

public class DrawResultPopup  extends PopupWindow {

    /**
     * Public so a caller can replace it; the default Handler ignores messages, so until it is
     * replaced a tap does nothing.
     */
    public Handler mHandler = new Handler();

    private Context context;

    private ImageView iv_draw_pic;
    private RelativeLayout rl_all;

    public DrawResultPopup(Context context) {
        super();

        // Kept for the image load in setDrawPic.
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.layout_draw_result_popup,null);

        iv_draw_pic = (ImageView) view.findViewById(R.id.iv_draw_pic);
        rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);

        rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = 10101;
                mHandler.sendMessage(msg);
            }
        });

        //设置视图
        this.setContentView(view);

        //设置弹窗宽、高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        //设置弹窗可获取焦点
        this.setFocusable(true);
        //触摸弹窗外部不消失
        this.setOutsideTouchable(false);
        //响应弹窗内部控件
        this.setTouchable(true);

    }

    public void setDrawPic(String pic){
        ImageLoaderUtil.load(context,pic,iv_draw_pic);
    }

}
