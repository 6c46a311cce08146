/*
 * Message centre with two fixed tabs, notices and system messages, paged by a ViewPager whose
 * adapter is built from newsTypeList. Each time the activity resumes, messageStatus requests the
 * message status from the server. On code "200", it stores the returned status in the shared User
 * singleton; errors are only logged.
 */
package com.evmetia.advert.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ImageButton;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.login.adapter.ViewPagerAdapter;
import com.evmetia.advert.login.entity.MessageType;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.CommonUtil;
import com.evmetia.advert.util.TextUtil;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 消息中心首页
 */
@EnableDragToClose
public class MessageCenterViewPagerActivity extends BaseActivity {

    private TabLayout tab_layout_news;
    private ViewPager view_pager_news;

    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Tab order follows insertion order: "notice" first, then "message". These are the same
     * strings MessageDetailActivity branches on.
     */
    private List<MessageType> newsTypeList = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_center_viewpaper);
        mBackButton = (ImageButton) findViewById(R.id.back);

        tab_layout_news = (TabLayout) findViewById(R.id.tab_layout_news);
        view_pager_news = (ViewPager) findViewById(R.id.view_pager_news);

        newsTypeList.add(new MessageType("notice","公告通知"));
        newsTypeList.add(new MessageType("message","系统消息"));

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),newsTypeList);
        view_pager_news.setAdapter(viewPagerAdapter);
        // With a limit of 1 and only two tabs, the page next to the current one is kept alive, so
        // both pages stay loaded.
        view_pager_news.setOffscreenPageLimit(1);
        tab_layout_news.setTabMode(TabLayout.MODE_FIXED);
        tab_layout_news.setupWithViewPager(view_pager_news);

    }

    @Override
    public void onResume() {
        super.onResume();

        //设置消息的状态
        messageStatus();

    }


    // 设置消息的状态
    public void messageStatus() {

        HashMap<String, String> hashMap = new HashMap<>();
        // The request carries only a fixed "text" pair; no message id or type is sent.
        hashMap.put("text","text");

        RetrofitHelper.getInstance().getMyData().messageStatus(hashMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String jsonStr = new String(response.body().bytes());
                    if ( !TextUtil.isEmpty(jsonStr)) {
                        JSONObject jsonObjectAll = new JSONObject(jsonStr);
                        if (jsonObjectAll != null) {
                            String code = jsonObjectAll.getString("code");
                            String msg = jsonObjectAll.getString("msg");
                            Result result = new Result<>();
                            result.setCode(code);
                            result.setMsg(msg);
                            // Uses the CommonUtil variant, passing this activity explicitly.
                            CommonUtil.checkResult(result, MessageCenterViewPagerActivity.this);
                            if("200".equals(jsonObjectAll.getString("code"))) {
                                // 获取到code码判断
                                JSONObject jsonObjectData = jsonObjectAll.getJSONObject("data");
                                // 获取到json数据中data数据内的每个内容
                                if (jsonObjectData != null && jsonObjectData.has("status")) {
                                    String status = jsonObjectData.getString("status");
                                    User.getUser().setMessageStatus(status);
                                }
                            }

                        }

                    }
                } catch (Exception e) {
                    // A null body, invalid JSON or a missing key lands here and is only logged;
                    // unlike the detail screen, no toast is shown.
                    Log.d("applog", "Exception = "+e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged, and User keeps its old status.
                Log.d("applog", "Throwable.getMessage() = " +t.getMessage());
            }
        });
    }

}
