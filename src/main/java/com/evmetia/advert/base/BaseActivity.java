/*
 * Shared base for screens: closes the page when an optional back button is tapped, and offers
 * helpers for toasts, starting screens, trimmed input, phone checks, API result checks through
 * CommonUtil, a seconds timestamp and the close animation. Subclasses assign mBackButton during
 * onCreate so that onPostCreate can find it.
 */
package com.evmetia.advert.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.evmetia.advert.util.CommonUtil;

/**
 * 页面基类
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * 返回按钮，子类在 setContentView 后赋值，点击关闭页面
     */
    protected ImageButton mBackButton;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate, so a button assigned there is already set; if it is
        // left null, no listener is attached.
        if (mBackButton != null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void toastCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void toActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public String getEdit(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * 手机号格式：1 开头的 11 位数字
     */
    public boolean isMobileNumber(String phone) {
        // Example: "13800000000" matches; "12800000000" fails because the second digit must be 3
        // to 9. Null returns false instead of throwing.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    public void checkResult(Result result) {
        CommonUtil.checkResult(result, this);
    }

    /**
     * 当前时间，单位秒
     */
    public String getTimestamp() {
        // Integer division drops the milliseconds, so 1999 ms gives "1".
        return "" + System.currentTimeMillis() / 1000;
    }

    public void startActivityAnim() {
        CommonUtil.startActivityAnim(this);
    }

    /**
     * 返回：关闭页面并播放关闭动画
     */
    public void returnCloseActivity() {
        finish();
        startActivityAnim();
    }
}
