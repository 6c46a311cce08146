/*
 * Shows a paged list of income records in an AutoListView, with each page fetched by
 * getProfitRecord for the page number in curpage. Pull-to-refresh resets to page 1. Load-more
 * advances one page when hasMore is set and restarts at page 1 otherwise. Each reply's total,
 * counted as ten records per page, sets hasMore. Page 1 replaces the list and later pages append
 * to it. The finally block refreshes the adapter, updates the list's load state and switches
 * between the list and the empty-data layout.
 */
package com.evmetia.advert.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.login.adapter.IncomeAdapter;
import com.evmetia.advert.login.entity.IncomeEntity;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.AutoListView;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收益界面
 */
@EnableDragToClose
public class IncomeActivity extends BaseActivity {
    private AutoListView listView;
    private IncomeAdapter adapter;
    /**
     * 1-based page number sent as pageNum; the callbacks read it to choose between replacing and
     * appending.
     */
    private int curpage = 1;
    private boolean hasMore = false;
    /**
     * Set in the finally block to whether incomeRecordList is empty, and passed together with
     * hasMore to setLoadFull.
     */
    private boolean isZero;
    private LinearLayout ll_no_data; // 无数据布局;
    /**
     * Passed to IncomeAdapter in initView and only changed in place, never reassigned, before each
     * notifyDataSetChanged.
     */
    private List<IncomeEntity> incomeRecordList = new ArrayList<IncomeEntity>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_income);
        mBackButton = (ImageButton) findViewById(R.id.back);
        initView();
        // The first page is requested as soon as the views exist, with curpage still at 1.
        getProfitRecord();
    }
    private void initView(){
        listView = (AutoListView) findViewById(R.id.list);
        adapter = new IncomeAdapter(this, incomeRecordList);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update();
            }
        });
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                updateData();
            }
        });
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
    }
    public void update() {
        curpage = 1;
        getProfitRecord();
    }
    /**
     * Load-more handler: with hasMore it moves to the next page; otherwise it requests page 1
     * again, which clears and reloads the list.
     */
    private void updateData() {
        if (hasMore) {
            curpage++;
        } else {
            curpage = 1;
        }
        getProfitRecord();
    }
    // 获取收益记录
    private void getProfitRecord(){
        HashMap<String,String> hashMap = new HashMap<String,String>();
        hashMap.put("pageNum", ""+curpage);
        RetrofitHelper.getInstance().getMyData().getProfitRecord(hashMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = new String(response.body().bytes());
                    if(!TextUtil.isEmpty(result)){
                        JSONObject jsonObject=new JSONObject(result);
                        if (jsonObject!=null) {
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            Result baseResult = new Result();
                            baseResult.setCode(code);
                            baseResult.setMsg(msg);
                            // 验证
                            checkResult(baseResult);
                            if ("200".equals(jsonObject.getString("code"))) {
                                JSONObject dataJoson = jsonObject.getJSONObject("data");
                                // getString throws when total is missing and parseInt throws on
                                // non-numeric text; both end in the catch with curpage unchanged.
                                String total = dataJoson.getString("total");
                                int sumPage = 0;
                                if(TextUtil.isNotEmpty(total)) {
                                    int totalcount = Integer.parseInt(total);
                                    // Page count is total divided by ten, rounded up: total 23
                                    // gives 2 full pages plus 3 left over, so 3 pages; curpage 2
                                    // then sets hasMore and curpage 3 clears it.
                                    sumPage = totalcount / 10;
                                    if (totalcount % 10 > 0) {
                                        sumPage++;
                                    }
                                }else{
                                    sumPage = 0;
                                }
                                // 判断是否还有更多数据
                                if (sumPage > curpage) {
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                                // 获取交易记录列表
                                if(curpage == 1){
                                    // Only page 1 clears the list, so a refresh replaces the
                                    // records while later pages add to them.
                                    incomeRecordList.clear();
                                }
                                JSONArray jsonArray = dataJoson.getJSONArray("list");
                                // An empty list array adds nothing; on page 1 the clear above
                                // still applies, leaving the screen empty.
                                if(jsonArray!=null&&jsonArray.length()>0){
                                    List<IncomeEntity> incomeList = GsonUtil.jsonToBeanList(jsonArray,IncomeEntity.class);
                                    incomeRecordList.addAll(incomeList);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (TextUtil.isNotEmpty(baseResult.getMsg())) {
                                    toast(IncomeActivity.this, baseResult.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("debugtag","Exception = " +e.getMessage());
                    toast(IncomeActivity.this, "操作失败");
                } finally {
                    // The finally block runs after success, an error code or an exception, so the
                    // empty flag, load state and layout always match the current list contents.
                    if (incomeRecordList.size() == 0) {
                        isZero = true;
                    } else {
                        isZero = false;
                    }
                    adapter.notifyDataSetChanged();
                    // Posts message 0 to the list view's handler after one second; onFailure posts
                    // the same message.
                    listView.getHandler().sendEmptyMessageDelayed(0, 1000);
                    listView.setLoadFull(hasMore, isZero);
                    if (incomeRecordList.size() > 0) {
                        ll_no_data.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        ll_no_data.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                //接口请求失败
                Log.d("debugtag","Throwable.getMessage() = " +t.getMessage());
                // 加载更多失败时退回上一页，并结束加载状态
                if (curpage > 1) {
                    curpage--;
                    listView.setLoadFull(hasMore, isZero);
                }
                // Also runs when page 1 fails, where curpage stays 1 and setLoadFull is not
                // called.
                listView.getHandler().sendEmptyMessageDelayed(0, 1000);
                toast(IncomeActivity.this, "操作失败");
            }
        });
    }
}
