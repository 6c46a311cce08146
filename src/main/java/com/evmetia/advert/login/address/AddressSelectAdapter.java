/*
 * Lists the districts of one picker level and turns a row tap into either a finished selection or
 * a request for the next level. Each accepted tap stores the tapped name in the province, city or
 * county field, as chosen by type. At level 3 the three names become the activity's RESULT_OK and
 * it finishes. At other levels getSSXData fetches the children of the tapped code and starts a new
 * AddressSelectActivity one level deeper with request code 1. The names travel forward through
 * Intent extras and come back through results.
 */
package com.evmetia.advert.login.address;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetia.advert.R;
import com.evmetia.advert.login.entity.AddressEntity;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.CommonUtil;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressSelectAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Holds the very list the activity passed in. The default empty list is kept only by the
     * no-argument constructor.
     */
    private ArrayList<AddressEntity> addressList = new ArrayList<>();
    /**
     * Holds the children from the latest district reply and is cleared at the start of each reply.
     */
    private ArrayList<AddressEntity> addressListNew = new ArrayList<>();

    private String provinceAddress = "";
    private String cityAddress = "";
    private String countyAddress = "";

    /**
     * The level as a decimal string: "1", "2" or "3". Any other value records no name but still
     * fetches children.
     */
    private String type;
    /**
     * Time in ms of the last accepted tap. It starts at 0, so the first tap passes.
     */
    private long firstTime = 0;
    /**
     * A 1000 ms window shared by every row of this adapter.
     */
    private long interval = 1 * 1000;

    /**
     * This constructor leaves inflater and activity null. getView and the taps rely on the
     * six-argument constructor, which sets them.
     */
    public AddressSelectAdapter() {
    }

    public AddressSelectAdapter(Activity activity,
                                ArrayList<AddressEntity> addressList,
                                String type,
                                String provinceAddress,
                                String cityAddress,
                                String countyAddress) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.addressList = addressList;
        this.type = type;
        this.provinceAddress = provinceAddress;
        this.cityAddress = cityAddress;
        this.countyAddress = countyAddress;
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public Object getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AddressEntity entity = addressList.get(position);

        ViewHolder holder = null;
        // A new view and holder are made only when there is no recycled view; otherwise the holder
        // is read back from the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_address_select_item, null);

            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (entity != null) {
            holder.tv_name.setText(entity.getName());

            // The listener is set again on each bind, so a recycled row acts for the entity it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ignore clicks arriving within the interval of the previous one
                    long currentTime = System.currentTimeMillis();
                    // For example, with the last accepted tap at 4500 ms, a tap at 5000 gives 500
                    // <= 1000 and is dropped. A tap at 5600 is accepted and sets firstTime to
                    // 5600.
                    if (currentTime - firstTime <= interval) {
                        return;
                    }
                    firstTime = currentTime;
                    // type 1 = province, 2 = city, 3 = county
                    if ("1".equals(type)) {
                        // These names live on the adapter, so a later tap on another row of the
                        // same level overwrites the earlier one.
                        provinceAddress = entity.getName();
                    } else if ("2".equals(type)) {
                        cityAddress = entity.getName();
                    } else if ("3".equals(type)) {
                        countyAddress = entity.getName();
                    }

                    if ("3".equals(type)) {
                        // An empty county name neither finishes the activity nor fetches anything.
                        if (!TextUtil.isEmpty(countyAddress)) {
                            Intent intent = new Intent();
                            intent.putExtra("provinceAddress", provinceAddress);
                            intent.putExtra("cityAddress", cityAddress);
                            intent.putExtra("countyAddress", countyAddress);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    } else {
                        // Levels below 3 never finish directly; they wait for the fetched
                        // children.
                        getSSXData(entity.getCode());
                    }
                }
            });
        }


        return convertView;
    }

    // loads the child districts of the given code and opens the next picker level
    private void getSSXData(String code) {
        HashMap<String, String> para = new HashMap<>();
        // The tapped code is sent as parentId, so the reply holds that district's children.
        para.put("parentId", code);

        Call<ResponseBody> call = RetrofitHelper.getInstance().getMyData().district(para);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 只保留本次返回的下级，不沿用上一次选择的
                addressListNew.clear();
                try {
                    // For a non-2xx reply Retrofit's body() is null. This line then throws, the
                    // catch below logs it and the finally block shows the toast.
                    String result = new String(response.body().bytes());

                    if (!TextUtil.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        // Only a code of "200" can fill the list. Any other code reaches finally
                        // with the list still empty.
                        if (jsonObject != null && "200".equals(code)) {
                            JSONArray array = jsonObject.getJSONArray("data");
                            if (array != null && array.length() > 0) {
                                addressListNew.addAll(GsonUtil.jsonToBeanList(array, AddressEntity.class));
                            }
                            // Returning still runs the finally block, and that block opens the
                            // next level.
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.d("leiwei", "Exception = " + e.getMessage());
                } finally {
                    // This runs alike after success, a non-200 code, a parse error or an empty
                    // body. The next level opens whenever this reply filled addressListNew.
                    if (addressListNew.size() > 0) {
                        Intent intent = new Intent(activity, AddressSelectActivity.class);
                        intent.putExtra("address_list", addressListNew);
                        // The next level is this one plus one, so "2" becomes 3. An empty type
                        // starts again at 1.
                        intent.putExtra("type", TextUtil.isNotEmpty(type) ? Integer.parseInt(type) + 1 : 1);
                        intent.putExtra("provinceAddress", provinceAddress);
                        intent.putExtra("cityAddress", cityAddress);
                        intent.putExtra("countyAddress", countyAddress);
                        // Request code 1 matches the case that
                        // AddressSelectActivity.onActivityResult handles.
                        activity.startActivityForResult(intent, 1);
                        CommonUtil.startActivityAnim(activity);
                    } else {
                        Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged. Nothing opens and no toast appears, though the
                // tap time was already recorded.
                Log.d("leiwei", "Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * Caches the name view so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_name;
    }


}
