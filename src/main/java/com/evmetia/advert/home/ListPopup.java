/*
 * Full-screen popup with a title, a list and a close button that posts 10101 to mHandler.
 * Subclasses call load from their constructor with a Retrofit call, an empty list, the item class
 * and an adapter built over that same list. load binds the adapter and fetches in the background.
 * On code "200" it refills the shared list from the reply's data array and refreshes the adapter.
 */
package com.evmetia.advert.home;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetia.advert.R;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.util.CommonUtil;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.TextUtil;

import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 列表弹窗（图鉴、排行榜）：标题、列表与关闭按钮，关闭发送 10101；load 把接口返回的 data 数组装入列表
 */
public class ListPopup extends PopupWindow {
    /**
     * Public so owners can swap in a handler that acts on 10101; the default handler does nothing
     * with it.
     */
    public Handler mHandler = new Handler();

    public ListPopup(Context context, String title) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_list_popup, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(10101);
            }
        });
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setTouchable(true);
    }

    /**
     * The adapter must wrap the very list passed in, since only that list is cleared and refilled
     * before notifyDataSetChanged.
     */
    protected <T> void load(final Context context, Call<ResponseBody> call, final ArrayList<T> list, final Class<T> cls,
                            final BaseAdapter adapter) {
        ((ListView) getContentView().findViewById(R.id.lv_list)).setAdapter(adapter);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The whole body is read into a string and parsed by hand. A missing code or
                    // msg key throws JSONException and ends in the catch below, which leaves the
                    // list unchanged.
                    JSONObject json = new JSONObject(new String(response.body().bytes()));
                    Result result = new Result();
                    result.setCode(json.getString("code"));
                    result.setMsg(json.getString("msg"));
                    // CommonUtil sees every reply, whatever its code.
                    CommonUtil.checkResult(result, context);
                    if ("200".equals(result.getCode())) {
                        // Clearing before addAll replaces the contents instead of appending, so a
                        // reload shows no duplicates.
                        list.clear();
                        list.addAll(GsonUtil.jsonToBeanList(json.getJSONArray("data"), cls));
                        adapter.notifyDataSetChanged();
                    } else if (TextUtil.isNotEmpty(result.getMsg())) {
                        Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.d("AppLog", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("AppLog", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }
}
