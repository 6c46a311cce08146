/*
 * Shows the user's cards in a grid. onCreate sets the layout, assigns the inherited back button
 * and calls initView, which wires the title-right tap, attaches a grid adapter to the shared
 * fuCardList and starts getCardList. That method queues an asynchronous request. On a response it
 * parses the JSON body, hands code and msg to checkResult, and on code "200" refills the list from
 * the data array, otherwise toasts the message. The adapter is notified in finally on every
 * response path, while a network failure only logs.
 */
package com.evmetia.advert.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.login.adapter.FKGridViewAdapter;
import com.evmetia.advert.login.entity.FuCardEntity;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.MyGridView;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EnableDragToClose
public class FuCardActivity extends BaseActivity {
    private TextView titleRight;
    private MyGridView gv_tp;
    private FKGridViewAdapter gridViewAdapter;
    /**
     * Time in milliseconds of the last accepted title-right tap; interval is the minimum gap
     * before another tap is accepted.
     */
    private long firstTime = 0;
    private long interval = 1000;
    private ArrayList<FuCardEntity> fuCardList = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_fu_card);
        mBackButton = (ImageButton) findViewById(R.id.back);
        initView();
    }
    private void initView(){
        titleRight = (TextView)findViewById(R.id.title_right);
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long secondTime = System.currentTimeMillis();
                // Taps within the interval return early: with one accepted at 5000, a tap at 5800
                // or 6000 is ignored and one at 6001 is accepted, becoming the new reference.
                if (secondTime - firstTime <= interval){
                    return;
                }
                // Only accepted taps move firstTime, so a burst of quick taps does not keep
                // extending the blocked window.
                firstTime = secondTime;
            }
        });
        gv_tp = (MyGridView)findViewById(R.id.gv_tp);
        // The adapter gets the same list object, so filling fuCardList in the callback and
        // notifying the adapter is enough to redraw the grid.
        gridViewAdapter = new FKGridViewAdapter(fuCardList,FuCardActivity.this);
        gv_tp.setAdapter(gridViewAdapter);
        getCardList();
    }
    private void getCardList(){
        final HashMap<String, String> pramsMap = new HashMap<String, String>();
        pramsMap.put("text","text");
        Call<ResponseBody> call = RetrofitHelper.getInstance().getMyData().getCardList(pramsMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for unsuccessful responses; the resulting
                    // exception lands in the catch, is logged, and the finally block still
                    // notifies.
                    String jString = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(jString) ) {
                        JSONObject jsonObject = new JSONObject(jString);
                        if (jsonObject != null) {
                            // getString throws when code or msg is missing, which also ends in the
                            // catch with the list untouched.
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            checkResult(result);
                            // org.json's getString turns a numeric 200 into "200", so the code
                            // matches whether it is sent as text or number.
                            if("200".equals(jsonObject.getString("code"))){
                                // Clearing first means an empty data array empties the grid; if
                                // data is missing, getJSONArray throws after the clear and the
                                // grid is left empty.
                                fuCardList.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if(jsonArray!=null && jsonArray.length()>0){
                                    fuCardList.addAll(GsonUtil.jsonToBeanList(jsonArray, FuCardEntity.class));
                                }
                            }else {
                                if (TextUtil.isNotEmpty(result.getMsg())){
                                    toast(FuCardActivity.this,result.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("devlog", "Exception = " + e.getMessage());
                } finally {
                    // Runs after success, an error code or a parse exception, so the grid always
                    // reflects the list's current contents after a response.
                    gridViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the list and grid keep their previous contents.
                Log.d("devlog", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }
}
