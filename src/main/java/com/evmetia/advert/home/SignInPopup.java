/*
 * Sign-in prompt built on PromptPopup with the cancel button hidden, which leaves the right button
 * as the only way to respond.
 */
package com.evmetia.advert.home;

import android.content.Context;
import android.view.View;

import com.evmetia.advert.R;
import com.evmetia.advert.util.PromptPopup;

/**
 * 签到成功提示：一个“我知道了”按钮（10101）
 */
public class SignInPopup extends PromptPopup {
    public SignInPopup(Context context) {
        super(context);
        getContentView().findViewById(R.id.cancel).setVisibility(View.GONE);
        setRightButton("我知道了");
    }
}
