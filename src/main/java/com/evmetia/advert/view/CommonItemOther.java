/*
 * Settings row layout. setTagText finds the tv_tag TextView among its children and sets the
 * right-hand text, so it works only once those children exist.
 */
package com.evmetia.advert.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmetia.advert.R;

/**
 * 设置项：左侧标题，右侧说明文字
 */
public class CommonItemOther extends LinearLayout {
    public CommonItemOther(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagText(String text) {
        ((TextView) findViewById(R.id.tv_tag)).setText(text);
    }
}
