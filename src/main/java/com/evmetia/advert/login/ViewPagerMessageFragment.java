/*
 * Shows a page-by-page list of either messages or notices, chosen by the message_id argument.
 * getData asks the matching endpoint for the page in curpage, and the reply sets hasMore, replaces
 * or extends messageList and refreshes the adapter. Pull-to-refresh calls update, which restarts
 * at page 1, while load-more calls updateData, which moves to the next page. After every reply the
 * finally block reports hasMore and emptiness to the AutoListView and switches between the list
 * and the no-data view. A message_id other than message or notice makes getData send nothing.
 */
package com.evmetia.advert.login;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evmetia.advert.R;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.base.ZoomwooBaseFragment;
import com.evmetia.advert.login.adapter.MessageCenterAdapter;
import com.evmetia.advert.login.entity.Message;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.AutoListView;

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
 * 消息中心
 */

public class ViewPagerMessageFragment extends ZoomwooBaseFragment {
    /**
     * Items shown by the adapter; cleared only when page 1 succeeds, and extended by each later
     * page.
     */
    private MessageCenterAdapter adapter;
    private List<Message> messageList = new ArrayList<>();
    private AutoListView listView;
    /**
     * 1-based page number sent as pageNum; update sets it to 1, updateData advances it, and
     * onFailure steps it back after a failed later page.
     */
    private int curpage = 1;
    /**
     * True when the page count from the last successful reply is greater than curpage; it stays
     * false until a reply sets it.
     */
    private boolean hasMore = false;
    /**
     * True when messageList is empty after a reply; passed with hasMore to setLoadFull.
     */
    private boolean isZero;
    private String message_id; //message表示消息 notice表示公告
    /**
     * Placeholder shown in place of the list while messageList is empty.
     */
    private LinearLayout ll_no_data;


    /**
     * The fragment must be created here, because onCreateView reads message_id from
     * getArguments(), which is null for a fragment made without arguments.
     */
    public static final ViewPagerMessageFragment newInstance(String message_id) {
        ViewPagerMessageFragment f = new ViewPagerMessageFragment();
        // 放入参数，系统重建 Fragment 时仍能取回
        Bundle args = new Bundle();
        args.putString("message_id", message_id);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mRootView is inflated before initView, which finds its views in it, and before update,
        // whose callbacks use listView and ll_no_data.
        message_id = getArguments().getString("message_id");
        mRootView = inflater.inflate(R.layout.layout_message_viewpaper,
                container, false);
        initView();
        update();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initView() {
        listView = (AutoListView) mRootView.findViewById(R.id.list);
        adapter = new MessageCenterAdapter(getActivity(), messageList, message_id);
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

        ll_no_data = (LinearLayout) mRootView.findViewById(R.id.ll_no_data);
    }

    public void update() {
        curpage = 1;
        getData();
    }

    /**
     * If the last reply said more pages exist, asks for the next one; otherwise it resets to page
     * 1, so a load-more after the last page reloads from the start and replaces the list. With 23
     * items (3 pages) successive loads ask for 1, 2, 3, then 1 again.
     */
    private void updateData() {
        if (hasMore) {
            curpage = curpage + 1;
        } else {
            curpage = 1;
        }
        getData();
    }


    public void getData() {
        if ("message".equals(message_id)) {
            // Only the page number is sent; the page size of 10 appears only in the totalPage
            // calculation below.
            HashMap<String, String> map = new HashMap<>();
            map.put("pageNum", curpage + "");

            RetrofitHelper
                    .getInstance()
                    .getMyData()
                    .getMessageList(map)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // A null body on an unsuccessful status, invalid JSON or a missing
                                // key throws here or below and jumps to the catch, which only
                                // logs; the finally block still runs, so the list and load state
                                // are updated after every reply.
                                String string = new String(response.body().bytes());
                                if (!TextUtil.isEmpty(string)) {
                                    JSONObject jsonObject = new JSONObject(string);
                                    if (jsonObject != null) {
                                        String code = jsonObject.getString("code");
                                        String msg = jsonObject.getString("msg");
                                        Result result = new Result();
                                        result.setCode(code);
                                        result.setMsg(msg);

                                        checkResult(result);

                                        // Only a 200 code changes hasMore or messageList; any
                                        // other code toasts msg and leaves both as they were.
                                        if ("200".equals(jsonObject.getString("code"))) {
                                            JSONObject jsonData = jsonObject.getJSONObject("data");
                                            // Total item count, turned into pages by dividing by
                                            // 10 and rounding up: 23 gives 23/10 = 2, plus 1 for
                                            // the remainder 3, so 3 pages; 20 gives exactly 2. An
                                            // empty total leaves 0 pages and hasMore false, and a
                                            // non-numeric total throws NumberFormatException into
                                            // the catch.
                                            String total = jsonData.getString("total");
                                            int totalPage = 0;
                                            if (TextUtil.isNotEmpty(total)) {
                                                int itemTotal = Integer.parseInt(total);
                                                totalPage = itemTotal / 10;
                                                if (itemTotal % 10 > 0) {
                                                    totalPage = totalPage + 1;
                                                }
                                            }
                                            // With 3 pages, curpage 2 gives true and curpage 3
                                            // gives false, which ends load-more.
                                            hasMore = totalPage > curpage;

                                            // A first page replaces the list and later pages
                                            // append. The clear comes before list is read, so for
                                            // page 1 a reply without a list key still leaves the
                                            // list empty.
                                            if (curpage == 1) {
                                                messageList.clear();
                                            }

                                            JSONArray jsonArray = jsonData.getJSONArray("list");
                                            // An empty page adds nothing but still counts as
                                            // success, so a page-1 refresh that returns nothing
                                            // leaves the list cleared.
                                            if (jsonArray != null && jsonArray.length() > 0) {
                                                List<Message> list = GsonUtil.jsonToBeanList(jsonArray, Message.class);
                                                messageList.addAll(list);
                                                adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            if (TextUtil.isNotEmpty(result.getMsg())) {
                                                toast(getActivity(), result.getMsg());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("AppDebug", "Exception = " + e.getMessage());
                            } finally {
                                // Runs after success, server error and exception alike: recomputes
                                // isZero, refreshes the adapter, posts message 0 to the list's
                                // handler after 1000 ms and tells the list whether more pages
                                // exist.
                                if (messageList.size() == 0) {
                                    isZero = true;
                                } else {
                                    isZero = false;
                                }
                                adapter.notifyDataSetChanged();
                                listView.getHandler().sendEmptyMessageDelayed(0, 1000);
                                listView.setLoadFull(hasMore, isZero);
                                // Exactly one of the placeholder and the list is visible,
                                // depending only on whether any items are held.
                                if (messageList.size() > 0) {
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
                            Log.d("AppDebug", "Throwable.getMessage() = " + t.getMessage());
                            // 加载更多失败时退回上一页，并结束加载状态
                            if (curpage > 1) {
                                curpage = curpage - 1;
                                listView.setLoadFull(hasMore, isZero);
                            }
                            // Unlike onResponse, this path leaves messageList, isZero and the
                            // visibility of the list and placeholder unchanged.
                            listView.getHandler().sendEmptyMessageDelayed(0, 1000);
                            toast(getActivity(), "操作失败");
                        }
                    });
        } else if ("notice".equals(message_id)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("pageNum", curpage + "");

            RetrofitHelper
                    .getInstance()
                    .getMyData()
                    .getNoticeList(map)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String string = new String(response.body().bytes());
                                if (!TextUtil.isEmpty(string)) {
                                    JSONObject jsonObject = new JSONObject(string);
                                    if (jsonObject != null) {
                                        String code = jsonObject.getString("code");
                                        String msg = jsonObject.getString("msg");
                                        Result result = new Result();
                                        result.setCode(code);
                                        result.setMsg(msg);

                                        checkResult(result);

                                        // As in the message branch, only code 200 updates paging
                                        // and the list, with total split into pages of 10 rounded
                                        // up.
                                        if ("200".equals(jsonObject.getString("code"))) {
                                            JSONObject jsonData = jsonObject.getJSONObject("data");
                                            String total = jsonData.getString("total");
                                            int totalPage = 0;
                                            if (TextUtil.isNotEmpty(total)) {
                                                int itemTotal = Integer.parseInt(total);
                                                totalPage = itemTotal / 10;
                                                if (itemTotal % 10 > 0) {
                                                    totalPage = totalPage + 1;
                                                }
                                            }
                                            hasMore = totalPage > curpage;

                                            if (curpage == 1) {
                                                messageList.clear();
                                            }

                                            JSONArray jsonArray = jsonData.getJSONArray("list");
                                            if (jsonArray != null && jsonArray.length() > 0) {
                                                List<Message> list = GsonUtil.jsonToBeanList(jsonArray, Message.class);
                                                messageList.addAll(list);
                                                adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            if (TextUtil.isNotEmpty(result.getMsg())) {
                                                toast(getActivity(), result.getMsg());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("AppDebug", "Exception = " + e.getMessage());
                            } finally {
                                // Same handling as the message branch's finally block, run whether
                                // parsing succeeded or not.
                                if (messageList.size() == 0) {
                                    isZero = true;
                                } else {
                                    isZero = false;
                                }
                                adapter.notifyDataSetChanged();
                                listView.getHandler().sendEmptyMessageDelayed(0, 1000);
                                listView.setLoadFull(hasMore, isZero);
                                if (messageList.size() > 0) {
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
                            Log.d("AppDebug", "Throwable.getMessage() = " + t.getMessage());
                            // 加载更多失败时退回上一页，并结束加载状态
                            if (curpage > 1) {
                                curpage = curpage - 1;
                                listView.setLoadFull(hasMore, isZero);
                            }
                            // The delayed handler message is posted even when page 1 failed, with
                            // no change to the load state.
                            listView.getHandler().sendEmptyMessageDelayed(0, 1000);
                            toast(getActivity(), "操作失败");
                        }
                    });
        }
    }

}
