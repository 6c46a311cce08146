/*
 * Screen for searching a goods catalogue: it keeps a local search history, a horizontal strip of
 * goods categories and a paged goods grid filled from the server. A keyword from the edit box, a
 * tapped history row, or a category id arriving as an EventBus event sets searchText or typeId,
 * and update() then requests page 1 through getData(). The list's pull-to-refresh and load-more
 * hooks call update() and updateData(). getData() parses the JSON reply, regroups the goods into
 * rows of two in goodsList and switches between the list and the empty view. History lives in a
 * SearchData table reached through DataHelper, which is released after each access.
 */
package com.evmetia.advert.integralstore;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.event.IdEvent;
import com.evmetia.advert.integralstore.adapter.GoodsListAdapter2;
import com.evmetia.advert.integralstore.adapter.RVFLAdapter2;
import com.evmetia.advert.integralstore.entity.ClassificationEntity;
import com.evmetia.advert.integralstore.entity.GoodsEntity;
import com.evmetia.advert.integralstore.entity.SearchData;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.DataHelper;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.PromptPopup;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.AutoListView;
import com.evmetia.advert.view.MyListView;
import com.j256.ormlite.dao.Dao;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Drag-to-close comes from the snake library annotation; toast, checkResult and mBackButton are
 * inherited from BaseActivity.
 */
@EnableDragToClose()
public class GoodsListActivity extends BaseActivity {

    /**
     * ll_search holds the history panel and ll_no_data the empty-result panel; their visibility is
     * switched against listView as searches start, clear and finish.
     */
    private LinearLayout ll_search, ll_goods, ll_no_data;
    private MyListView his;
    private EditText et_keyword;
    private ImageView clearBtn;
    private TextView tv_search;
    private SearchAdapter searchAdapter;
    private TextView clearHis;
    /**
     * Each inner list is one grid row of at most two goods, so adapter positions count rows, not
     * goods; a page-1 reply replaces the rows and later pages append to them.
     */
    private List<List<GoodsEntity>> goodsList = new ArrayList<>();
    private AutoListView listView;
    private GoodsListAdapter2 adapter;
    /**
     * 1-based page number sent as pageNum; update() resets it to 1, updateData() advances it, and
     * a failed later page steps it back.
     */
    private int curpage = 1;
    /**
     * True while the last successful reply reported more pages than curpage; it decides whether
     * load-more advances or restarts at page 1.
     */
    private boolean hasMore = false;
    /**
     * Keyword sent as name; it also follows the edit box text, so clearing the box makes the next
     * request send an empty name.
     */
    private String searchText = "";
    private RVFLAdapter2 rvflAdapter;
    private RecyclerView rv_fl_top;
    private List<ClassificationEntity> flList = new ArrayList<>();
    private PromptPopup confimPopup;
    /**
     * Category id sent with every goods request; it is the empty string when no category is
     * chosen, the same id given to the leading entry of flList.
     */
    private String typeId = "";
    /**
     * History rows in display order, newest first as loaded by initHistory(); SearchAdapter and
     * the row click handler read it directly by position.
     */
    private List<SearchData> hisName = new ArrayList<SearchData>();
    /**
     * Set after each reply from whether goodsList ended up empty, and passed with hasMore to
     * listView.setLoadFull.
     */
    private boolean isZero;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_goods_list);
        // Registered here and unregistered in onDestroy, so onEvent only runs while the activity
        // is alive.
        EventBus.getDefault().register(this);
        mBackButton = (ImageButton) findViewById(R.id.back);
        initView();
        initHistory();
        // initView must run before initHistory and update, since both use the adapters and
        // listView it creates; the first goods request goes out with an empty keyword and
        // category.
        update();
    }

    /**
     * Queues a fresh page-1 request and swaps the history panel for the list at once, before the
     * reply arrives; the reply's finally block may then switch to the empty view. It also hides
     * the soft keyboard.
     */
    private void searchData() {
        update();
        ll_search.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
    }

    private void initView() {

        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        his = (MyListView) findViewById(R.id.his);
        searchAdapter = new SearchAdapter();
        his.setAdapter(searchAdapter);
        his.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If the history row is null, searchText keeps its previous value and that value
                // is still written to the box and searched; unlike the search button, a history
                // click does not save the term again.
                if (hisName.get(position) != null) {
                    searchText = hisName.get(position).getSearch_name();
                }
                et_keyword.setText(searchText);
                searchData();
            }
        });
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a prompt; a non-empty term is searched first and then
                // stored in history.
                searchText = et_keyword.getText().toString();
                if (TextUtil.isNotEmpty(searchText)) {
                    searchData();
                    saveData(searchText);
                } else {
                    toast(GoodsListActivity.this, "请输入搜索内容");
                }
            }
        });
        clearHis = (TextView) findViewById(R.id.clear_his);
        clearHis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfimPopup("您确定要清空最近搜索记录吗？");
            }
        });
        clearBtn = (ImageView) findViewById(R.id.clearBtn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires afterTextChanged, which resets searchText, typeId
                // and the category selection; the reset here repeats that before returning to the
                // history panel.
                et_keyword.setText("");
                typeId = "";
                rvflAdapter.initSelectPoi();
                clearBtn.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);
                ll_no_data.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                // Reloads history from the database so terms saved since the panel was last shown
                // appear, then reopens the keyboard on the box.
                initHistory();
                InputMethodManager imm = (InputMethodManager) et_keyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_keyword, 0);
            }
        });
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        et_keyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Only the IME search action is handled; an empty keyword shows a prompt and leaves state
        // unchanged. Returning false leaves the action unconsumed, so the default editor handling
        // still runs.
        et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH: {
                        String keyword = et_keyword.getText().toString();
                        if (TextUtil.isEmpty(keyword)) {
                            toast(GoodsListActivity.this, "请输入搜索内容");
                            return false;
                        }
                        searchText = keyword;
                        searchData();
                        saveData(searchText);
                        break;
                    }
                }
                return false;
            }
        });
        //设置获取焦点
        et_keyword.requestFocus();
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        // Keeps searchText in step with every edit, so a pull-to-refresh after typing uses the
        // typed text even if search was never pressed. rvflAdapter is assigned further down in
        // initView; this listener only reaches it on edits made after setup.
        et_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box also drops the category filter and calls
                // rvflAdapter.initSelectPoi(), so the next request is sent with both name and
                // typeId empty.
                if (s.toString().length() > 0) {
                    searchText = s.toString();
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    searchText = "";
                    typeId = "";
                    rvflAdapter.initSelectPoi();
                    clearBtn.setVisibility(View.GONE);
                }
            }
        });
        listView = (AutoListView) findViewById(R.id.list);

        adapter = new GoodsListAdapter2(this, goodsList);
        listView.setAdapter(adapter);
        // Pull-to-refresh always restarts at page 1; load-more goes through updateData(), which
        // also restarts at page 1 when the last reply reported no more pages.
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
        rvflAdapter = new RVFLAdapter2(GoodsListActivity.this, flList);
        rv_fl_top = (RecyclerView) findViewById(R.id.rv_fl_top);
        // A one-row grid laid out horizontally, so the categories scroll sideways in a single
        // line.
        GridLayoutManager manager = new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
        rv_fl_top.setLayoutManager(manager);
        rv_fl_top.setAdapter(rvflAdapter);
        rv_fl_top.setFocusable(false);
        // The category request runs asynchronously; flList stays empty until it succeeds, and a
        // failure is only logged.
        getGoodsType();
    }

    /**
     * Builds a new popup on every call and attaches the Handler through which PromptPopup reports
     * a choice: message 10101 dismisses and wipes history, while 10100 only dismisses.
     */
    public void showConfimPopup(String text) {
        confimPopup = new PromptPopup(this);
        confimPopup.setAlertText(text);
        confimPopup.setLeftButton("取消");
        confimPopup.setRightButton("确定");
        confimPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Created on the main thread here, so its messages are handled on the UI thread, where the
        // popup and the adapter may be touched.
        confimPopup.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10100:
                        if (null != confimPopup && confimPopup.isShowing()) {
                            confimPopup.dismiss();
                        }
                        break;
                    case 10101:
                        if (null != confimPopup && confimPopup.isShowing()) {
                            confimPopup.dismiss();
                            // hisName is emptied whether or not the SQL delete then succeeds; a
                            // failing delete is only printed, and the panel still shows no
                            // history.
                            hisName.clear();
                            try {
                                Dao dao = DataHelper.getHelper(GoodsListActivity.this.getApplicationContext()).getDao(SearchData.class);
                                dao.executeRawNoArgs("delete from search_data");
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } finally {
                                // Every database access in this class ends with
                                // DataHelper.release() in a finally block, pairing each getHelper
                                // call.
                                DataHelper.release();
                            }
                            searchAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The search name is passed to idExists as the id, so repeating a term updates its row instead
     * of adding a duplicate; only a new term grows the table and can trigger the trim below.
     */
    private void saveData(String data) {
        if (TextUtil.isNotEmpty(data)) {
            try {
                Dao dao = DataHelper.getHelper(getApplicationContext()).getDao(SearchData.class);
                SearchData searchData = new SearchData();
                searchData.setSearch_name(data);
                if (dao.idExists(searchData.getSearch_name())) {
                    dao.update(searchData);
                } else {
                    dao.create(searchData);
                }
                // One row is removed per save, so a table that reaches 16 rows drops back to 15;
                // for example, the 16th distinct term deletes list.get(0) and leaves 15.
                List<SearchData> list = dao.queryForAll();
                // keep at most 15 entries, dropping the oldest
                if (null != list) {
                    if (list.size() > 15) {
                        dao.delete(list.get(0));
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                DataHelper.release();
            }

        }
    }

    /**
     * List adapter over hisName for the history panel; each row shows the stored search name.
     */
    class SearchAdapter extends BaseAdapter {
        private TextView name;
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return hisName.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the SearchData; the click handler reads hisName by
            // position instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused; the name and
            // inflater fields hold only the last row built.
            inflater = LayoutInflater.from(GoodsListActivity.this);
            convertView = inflater.inflate(
                    R.layout.layout_goods_list_search_item, null);
            name = (TextView) convertView.findViewById(R.id.name);
            name.setText(hisName.get(position).getSearch_name());
            return convertView;
        }

    }

    /**
     * Loads every stored term, reverses the list so the newest comes first, and replaces hisName;
     * if the query throws, hisName keeps its previous contents and the error is printed.
     */
    private void initHistory() {
        try {
            Dao dao = DataHelper.getHelper(getApplicationContext()).getDao(SearchData.class);
            List<SearchData> list = dao.queryForAll();
            hisName.clear();
            // newest entries first
            if (null != list) {
                if (list.size() > 0) {
                    Collections.reverse(list);
                    hisName.addAll(list);
                }
            }
            if (null != hisName) {
                if (hisName.size() > 0) {
                    searchAdapter.notifyDataSetChanged();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DataHelper.release();
        }
    }

    /**
     * Both setStackFromBottom calls run right after the request is queued, not when it completes;
     * switching the flag on and back off forces the list to re-layout anchored at the top.
     */
    public void update() {
        curpage = 1;
        getData();
        //加载完后从顶部开始
        if (!listView.isStackFromBottom()) {
            listView.setStackFromBottom(true);
        }
        listView.setStackFromBottom(false);
    }

    /**
     * With hasMore false, the load-more gesture fetches page 1 again, and that reply clears
     * goodsList; for example, after the last page 3 of 3, the next load goes back to page 1.
     */
    private void updateData() {
        if (hasMore) {
            curpage++;
        } else {
            curpage = 1;
        }
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //订阅方法，当接收到事件的时候，会调用该方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IdEvent event) {

        // Only INTEGRAL_SHOP_CENTER_TYPE_ID2 is handled: its payload is cast to String as the new
        // category id, and the list reloads from page 1 with the current keyword.
        switch (event.event) {
            case INTEGRAL_SHOP_CENTER_TYPE_ID2:
                typeId = (String) event.object;
                update();
                break;
        }
    }

    /**
     * Sends pageNum, name and typeId; every reply path ends in the finally block, which refreshes
     * the adapter, posts an empty message to listView's handler after one second, updates
     * setLoadFull and chooses between the list and the empty view.
     */
    public void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNum", curpage + "");
        map.put("name", searchText);
        map.put("typeId", typeId);

        Call<ResponseBody> call = RetrofitHelper.getInstance().getIntegralShopCenter().getGoodsList(map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body or a failed read throws here and is caught below, so the finally
                    // block still updates the views.
                    String string = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(string)) {
                        JSONObject entity = new JSONObject(string);
                        if (entity != null) {
                            String code = entity.getString("code");
                            String msg = entity.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            // checkResult sees every code and message before the success code 200
                            // is tested; any other code leaves goodsList and hasMore unchanged.
                            checkResult(result);
                            if ("200".equals(entity.getString("code"))) {
                                JSONObject object = entity.getJSONObject("data");
                                String strTotal = object.getString("total");
                                int total = 0;
                                int totalPage = 0;
                                // 10 goods per page
                                if (TextUtil.isNotEmpty(strTotal)) {
                                    total = Integer.parseInt(strTotal);
                                    // The page count is total divided by 10, rounded up: total 23
                                    // gives 2, plus 1 for the remainder of 3, so 3 pages. An empty
                                    // total leaves totalPage at 0 and hasMore false.
                                    totalPage = total / 10;
                                    if (total % 10 > 0) {
                                        totalPage = totalPage + 1;
                                    }
                                }
                                // With 3 pages, the replies for pages 1 and 2 set hasMore true and
                                // the reply for page 3 sets it false.
                                hasMore = totalPage > curpage;
                                // Page 1 is cleared only after a successful reply, so a failed
                                // refresh keeps the rows already shown.
                                if (curpage == 1) {
                                    goodsList.clear();
                                }
                                JSONArray jsons = object.getJSONArray("list");
                                if (jsons != null && jsons.length() > 0) {
                                    List<GoodsEntity> datas = GsonUtil.jsonToBeanList(jsons, GoodsEntity.class);
                                    // group goods into rows of two
                                    List<GoodsEntity> data = new ArrayList<>();
                                    int size = datas.size();
                                    for (int i = 0; i < size; i++) {
                                        data.add(datas.get(i));
                                        // A row closes after each odd index or at the last item: 5
                                        // goods give rows [0,1], [2,3] and [4], so a page with an
                                        // odd count ends in a one-item row, and the next page
                                        // starts a new row.
                                        if (i != 0 && i % 2 == 1 || i == (datas.size() - 1)) {
                                            goodsList.add(data);
                                            data = new ArrayList<>();
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("tester", "Exception = " + e.getMessage());
                } finally {
                    // Runs even after parse errors or non-200 codes, so the empty view appears
                    // whenever goodsList holds no rows and the list appears otherwise.
                    if (goodsList.size() == 0) {
                        isZero = true;
                    } else {
                        isZero = false;
                    }
                    adapter.notifyDataSetChanged();
                    listView.getHandler().sendEmptyMessageDelayed(0, 1000L);
                    listView.setLoadFull(hasMore, isZero);
                    if (goodsList.size() > 0) {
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
                Log.d("tester", "Throwable.getMessage() = " + t.getMessage());
                // 加载更多失败时退回页码，下次仍请求这一页
                if (curpage > 1) {
                    curpage--;
                    listView.setLoadFull(hasMore, isZero);
                }
                listView.getHandler().sendEmptyMessageDelayed(0, 1000L);
                toast(GoodsListActivity.this, "操作失败");
            }
        });
    }

    /**
     * Requested once from initView with a single fixed text entry; the reply fills flList for the
     * category strip.
     */
    public void getGoodsType() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("text", "text");

        Call<ResponseBody> call = RetrofitHelper.getInstance().getIntegralShopCenter().getGoodsType(map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String string = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(string)) {
                        JSONObject object = new JSONObject(string);
                        if (object != null) {
                            String code = object.getString("code");
                            String msg = object.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            checkResult(result);
                            if ("200".equals(object.getString("code"))) {
                                JSONArray jsons = object.getJSONArray("data");
                                if (jsons != null && jsons.length() > 0) {
                                    List<ClassificationEntity> datas = GsonUtil.jsonToBeanList(jsons, ClassificationEntity.class);
                                    flList.clear();
                                    // A leading entry with an empty id and the label 全部 is
                                    // prepended, matching the empty typeId used when no category
                                    // is chosen; an empty array or a failed reply leaves flList as
                                    // it was.
                                    flList.add(new ClassificationEntity("", "全部"));
                                    flList.addAll(datas);
                                    rvflAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("tester", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("tester", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }
}
