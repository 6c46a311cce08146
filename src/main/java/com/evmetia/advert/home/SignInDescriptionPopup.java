/*
 * Reuses SignInPopup unchanged: a single right button, with cancel hidden.
 */
package com.evmetia.advert.home;

import android.content.Context;

/**
 * 签到规则说明，样式同签到提示
 */
public class SignInDescriptionPopup extends SignInPopup {
    public SignInDescriptionPopup(Context context) {
        super(context);
    }
}
