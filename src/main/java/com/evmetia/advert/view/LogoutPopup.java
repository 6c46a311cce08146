/*
 * Full-screen, focusable popup with cancel and confirm buttons that turns each tap into a Message
 * on the public mHandler: what 10100 for cancel, 10101 for confirm. A caller receives these by
 * assigning its own Handler to mHandler; the default one does nothing with them. Neither tap
 * dismisses the popup here, so dismissal is left to whoever handles the messages.
 */
package com.evmetia.advert.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmetia.advert.R;

public class LogoutPopup extends PopupWindow{
    private TextView confim,cancel;
    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper and throws if
     * that thread has none, so the popup must be built on such a thread.
     */
    public  Handler mHandler = new Handler();
    public LogoutPopup(Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_logout_popup, null);
        cancel = (TextView)view.findViewById(R.id.cancel);
        confim = (TextView)view.findViewById(R.id.confim);
        setClickListener();
        //设置弹出窗体的View
        this.setContentView(view);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可获取焦点
        this.setFocusable(true);
        //设置弹出窗体不可点击外部
        this.setOutsideTouchable(false);
        // Focusable with outside touches off, so input goes to the popup while it is shown.
        this.setTouchable(true);
    }

    private void setClickListener(){
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                //取消
                msg.what = 10100;
                // Queued rather than handled inline; the handler processes it on its own Looper's
                // thread after onClick returns.
                mHandler.sendMessage(msg);
            }
        });
        confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                //确认
                msg.what = 10101;
                mHandler.sendMessage(msg);
            }
        });
    }
}
