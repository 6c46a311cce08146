/*
 * PromptPopup that can also show a top image and shows a close button. Pressing close sends 10102
 * to whatever mHandler holds at that moment, so a handler must be assigned before the popup is
 * shown.
 */
package com.evmetia.advert.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evmetia.advert.R;
import com.evmetia.advert.util.PromptPopup;

/**
 * 结果提示框：在提示框之上可设顶部图片，关闭按钮发送 10102
 */
public class ConfimPopup extends PromptPopup {
    public ConfimPopup(Context context) {
        super(context);
        View close = getContentView().findViewById(R.id.tv_close);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(10102);
            }
        });
    }

    public void setTopPic(int resId) {
        ImageView top = (ImageView) getContentView().findViewById(R.id.iv_top);
        top.setImageResource(resId);
        top.setVisibility(View.VISIBLE);
    }
}
