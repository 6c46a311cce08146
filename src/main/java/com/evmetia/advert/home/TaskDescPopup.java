/*
 * Task explanation dialog built on PromptPopup. It fills its text from the task_desc string,
 * labels both buttons, and replaces the left button's click handler.
 */
package com.evmetia.advert.home;

import android.content.Context;
import android.view.View;

import com.evmetia.advert.R;
import com.evmetia.advert.util.PromptPopup;

/**
 * 任务说明：“不再提示”记下 taskDesc/isShow = "show" 并发送 10100，“我知道了”发送 10101
 */
public class TaskDescPopup extends PromptPopup {
    public TaskDescPopup(final Context context) {
        super(context);
        setAlertText(context.getString(R.string.task_desc));
        setLeftButton("不再提示");
        setRightButton("我知道了");
        getContentView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before 10100 is posted.
                context.getSharedPreferences("taskDesc", Context.MODE_PRIVATE).edit().putString("isShow", "show").commit();
                mHandler.sendEmptyMessage(10100);
            }
        });
    }
}
