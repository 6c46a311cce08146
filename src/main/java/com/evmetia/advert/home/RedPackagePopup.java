/*
 * Red-packet result dialog built on PromptPopup. It hides the cancel button so only the right
 * button remains, and it wraps the amount given to setAlertText in a sentence, so "5.00" is placed
 * before 元.
 */
package com.evmetia.advert.home;

import android.content.Context;
import android.view.View;

import com.evmetia.advert.R;
import com.evmetia.advert.util.PromptPopup;

/**
 * 领取红包结果：显示红包金额（元），“收下”按钮发送 10101
 */
public class RedPackagePopup extends PromptPopup {
    public RedPackagePopup(Context context) {
        super(context);
        getContentView().findViewById(R.id.cancel).setVisibility(View.GONE);
        setRightButton("收下");
    }

    @Override
    public void setAlertText(String amount) {
        super.setAlertText("恭喜获得现金红包 " + amount + " 元");
    }
}
