/*
 * Prompt dialog built on LogoutPopup. Its setters find the message and button TextViews in the
 * inherited content view and replace their text, so that view must contain tv_alert, cancel and
 * confim.
 */
package com.evmetia.advert.util;

import android.content.Context;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.view.LogoutPopup;

/**
 * 提示框：提示文字与左右两个按钮可设置，左键发送 10100，右键发送 10101
 */
public class PromptPopup extends LogoutPopup {
    public PromptPopup(Context context) {
        super(context);
    }

    public void setAlertText(String text) {
        ((TextView) getContentView().findViewById(R.id.tv_alert)).setText(text);
    }

    public void setLeftButton(String text) {
        ((TextView) getContentView().findViewById(R.id.cancel)).setText(text);
    }

    public void setRightButton(String text) {
        ((TextView) getContentView().findViewById(R.id.confim)).setText(text);
    }
}
