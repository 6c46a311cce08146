/*
 * Lets the user view and change one saved delivery address made of a name, an 11-character phone
 * value, a province/city/county region and a free-text street address. onCreate starts three
 * independent asynchronous loads: the top-level district list that feeds the region picker, the
 * currently saved address that pre-fills the form, and a banner ad. The region is picked in
 * AddressSelectActivity, started for result with request code 1. onActivityResult stores the
 * chosen province, city and county in fields that submitData later sends. Saving runs Check first,
 * and a "200" reply closes the screen. Both click handlers share one debounce timestamp.
 */
package com.evmetia.advert.login.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.login.entity.AddressEntity;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.CodeCountor;
import com.evmetia.advert.util.GsonUtil;
import com.evmetia.advert.util.TTAdManagerHolder;
import com.evmetia.advert.util.TextUtil;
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
 * Lets the user drag the screen to close it, as well as using the back button inherited from
 * BaseActivity.
 */
@EnableDragToClose
public class EditAddressActivity extends BaseActivity {
    /**
     * Sent to the server as "name" and validated first in Check.
     */
    private EditText et_shr;
    /**
     * Sent as "phone"; Check requires exactly 11 characters.
     */
    private EditText et_lxfs;
    private LinearLayout ll_address_select;
    /**
     * Shows the region as "province city county" separated by spaces. Check reads this text, not
     * the three fields below, to decide whether a region was chosen.
     */
    private TextView tv_ssx;
    private EditText et_address;
    private FrameLayout mBannerContainer;
    private TextView titleRight;
    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;
    /**
     * These three are set either by the pre-fill response or by the picker result, and submitData
     * sends them as they stand. If neither has run they are still null when put into the request
     * map.
     */
    private String provinceAddress;
    private String cityAddress;
    private String countyAddress;
    // 防止重复点击
    private long firstTime=0;
    /**
     * Both click listeners share firstTime, so a tap on one is also blocked by a recent tap on the
     * other. Example: saving at t=5000 ms sets firstTime to 5000, and a region tap at 5800 gives
     * 800, which is not greater than 1000, so it is ignored.
     */
    private long interval=1000;
    /**
     * Filled by initSSXData and handed to the picker as an extra. While it is empty, the region
     * row does nothing.
     */
    private ArrayList<AddressEntity> addressList = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_address);
        // mBackButton is inherited from BaseActivity. Its window token is used here only to hide
        // the keyboard when the region row is tapped.
        mBackButton = (ImageButton)findViewById(R.id.back);
        titleRight = (TextView) findViewById(R.id.title_right);
        titleRight.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              long secondTime=System.currentTimeMillis();
                                              // The comparison is strictly greater, so a second
                                              // tap exactly 1000 ms later is still ignored. An
                                              // accepted tap resets the window even if Check later
                                              // fails.
                                              if(secondTime-firstTime>interval){
                                                  firstTime=secondTime;
                                                  if (Check()) {
                                                      submitData();
                                                  }
                                              }
                                          }
                                      }
        );

        tv_ssx = (TextView)findViewById(R.id.tv_ssx);

        ll_address_select = (LinearLayout) findViewById(R.id.ll_address_select);
        ll_address_select.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     long secondTime=System.currentTimeMillis();
                                                     if(secondTime-firstTime>interval) {
                                                         firstTime = secondTime;
                                                         InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                         imm.hideSoftInputFromWindow(mBackButton.getWindowToken(), 0);
                                                         // If the district list has not arrived yet, or
                                                         // failed to load, the tap still uses up the debounce
                                                         // window but opens nothing.
                                                         if (addressList.size() > 0) {
                                                             Intent intent = new Intent(EditAddressActivity.this, AddressSelectActivity.class);
                                                             intent.putExtra("address_list", addressList);
                                                             // Empty preselection strings open the picker with
                                                             // nothing chosen. Request code 1 must match the case
                                                             // in onActivityResult.
                                                             intent.putExtra("type", 1);
                                                             intent.putExtra("provinceAddress", "");
                                                             intent.putExtra("cityAddress", "");
                                                             intent.putExtra("countyAddress", "");
                                                             startActivityForResult(intent, 1);
                                                             startActivityAnim();
                                                         }
                                                     }
                                                 }
                                             }
        );

        et_shr = (EditText)findViewById(R.id.et_shr);
        et_lxfs = (EditText)findViewById(R.id.et_lxfs);
        et_address = (EditText)findViewById(R.id.et_address);
        // Both requests are enqueued together and may finish in either order. The views they write
        // to are bound above, so they must already exist.
        initSSXData();
        initAddressInfo();


        // This must be assigned before loadBannerAD, because the ad callbacks write into this
        // container.
        mBannerContainer = (FrameLayout) findViewById(R.id.banner_container);

        loadBannerAD();
    }

    /**
     * Checks the fields in form order and stops at the first failure. It shows a toast, moves
     * focus to the failing field and reopens the keyboard, which was hidden at the start. It
     * returns true only when every check passes.
     */
    public boolean Check(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_shr.getWindowToken(), 0);
        if (TextUtil.isEmpty(et_shr.getText().toString()))
        {
            toast(this, getResources().getString(R.string.not_null_shr));
            et_shr.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) et_shr.getContext().getSystemService(INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_shr,0);
            return false;
        }
        if (TextUtil.isEmpty(et_lxfs.getText().toString())) {
            toast(this, getResources().getString(R.string.not_null_lxfs));
            et_lxfs.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) et_lxfs.getContext().getSystemService(INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_lxfs,0);
            return false;
        }
        // Only the character count is tested, after the empty check. "1380013800" has 10
        // characters and is rejected, while any 11 characters, letters included, are accepted.
        if(et_lxfs.getText().toString().length() != 11) {
            toast(this, getResources().getString(R.string.PhoneNumberError));
            et_lxfs.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) et_lxfs.getContext().getSystemService(INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_lxfs,0);
            return false;
        }
        // The region is shown in a TextView that cannot take input, so a failure here only shows a
        // toast and gives no field focus.
        if (TextUtil.isEmpty(tv_ssx.getText().toString())) {
            toast(this, getResources().getString(R.string.not_null_szdq));
            return false;
        }
        if (TextUtil.isEmpty(et_address.getText().toString()))
        {
            toast(this, getResources().getString(R.string.not_null_xxdz));
            et_address.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) et_address.getContext().getSystemService(INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_address,0);
            return false;
        }
        return true;
    }

    /**
     * Builds a map of the six form values and posts it asynchronously. The region parts come from
     * the stored fields, not from the text in tv_ssx.
     */
    public void submitData() {
        HashMap<String,String> params = new HashMap<>();
        params.put("province",provinceAddress);
        params.put("city",cityAddress);
        params.put("county",countyAddress);
        params.put("address",et_address.getText().toString());
        params.put("phone",et_lxfs.getText().toString());
        params.put("name",et_shr.getText().toString());
        Call<ResponseBody> call = RetrofitHelper.getInstance().getMyData().updateAddressInfo(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx reply has a null body. The resulting exception, like missing
                    // "code" or "msg" keys, is logged and the user is told the save failed.
                    String str = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(str)) {
                        JSONObject json = new JSONObject(str);
                        if (json != null) {
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            checkResult(result);
                            // On "200" the server message is shown and the activity finishes. Any
                            // other code shows the message only when it is non-empty, and the form
                            // stays open for another try.
                            if("200".equals(json.getString("code"))) {
                                toast(EditAddressActivity.this, result.getMsg());
                                finish();
                            } else if (TextUtil.isNotEmpty(result.getMsg())) {
                                toast(EditAddressActivity.this, result.getMsg());
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("AddressDebug","Exception = " + e.getMessage());
                    toast(EditAddressActivity.this, "操作失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("AddressDebug","Throwable.getMessage() = " + t.getMessage());
                toast(EditAddressActivity.this, "操作失败");
            }
        });
    }


    /**
     * Loads the saved address with a single fixed parameter and fills the form from the "data"
     * object. getString throws when a key is missing, so one missing key stops the whole pre-fill
     * and is only logged. Values arriving after the user has started typing overwrite what was
     * typed.
     */
    public void initAddressInfo(){
        HashMap<String,String> params = new HashMap<>();
        params.put("text","text");
        Call<ResponseBody> call = RetrofitHelper.getInstance().getMyData().getAddressInfo(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String str = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(str)) {
                        JSONObject json = new JSONObject(str);
                        if (json != null) {
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            checkResult(result);
                            if("200".equals(json.getString("code"))) {
                                JSONObject dataObjet = json.getJSONObject("data");
                                if (dataObjet != null) {
                                    String province = dataObjet.getString("province");
                                    String city = dataObjet.getString("city");
                                    String county =  dataObjet.getString("county");
                                    String local_address =  dataObjet.getString("address");
                                    String phone =  dataObjet.getString("phone");
                                    String name =  dataObjet.getString("name");
                                    // The region is only taken when county is non-empty. Otherwise
                                    // the fields stay null and tv_ssx stays empty, so Check will
                                    // require a region to be picked.
                                    if (TextUtil.isNotEmpty(county))
                                    {
                                        provinceAddress =  province;
                                        cityAddress =  city;
                                        countyAddress =  county;
                                        StringBuffer sbf = new StringBuffer();
                                        sbf.append(provinceAddress);
                                        sbf.append(" ").append(cityAddress);
                                        sbf.append(" ").append(countyAddress);
                                        tv_ssx.setText(sbf.toString());
                                    }
                                    // Each text field is set only when the server value is
                                    // non-empty, so empty server values leave the form's current
                                    // text in place.
                                    if (TextUtil.isNotEmpty(local_address))
                                        et_address.setText(local_address);
                                    if (TextUtil.isNotEmpty(phone))
                                        et_lxfs.setText(phone);
                                    if (TextUtil.isNotEmpty(name))
                                        et_shr.setText(name);

                                }
                            } else if (TextUtil.isNotEmpty(result.getMsg())) {

                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("AddressDebug","Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("AddressDebug","Throwable.getMessage() = " + t.getMessage());
            }
        });
    }

    /**
     * Requests the districts whose parent id is "0", meaning the first level that the picker opens
     * on. A failed or empty reply leaves addressList as it was, which keeps the region row
     * inactive.
     */
    private void initSSXData() {
        HashMap<String,String> params = new HashMap<>();
        params.put("parentId","0");
        Call<ResponseBody> call = RetrofitHelper.getInstance().getMyData().district(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String str = new String(response.body().bytes());
                    if (!TextUtil.isEmpty(str)) {
                        JSONObject json = new JSONObject(str);
                        if (json != null) {
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            Result result = new Result();
                            result.setCode(code);
                            result.setMsg(msg);
                            checkResult(result);
                            if("200".equals(json.getString("code"))) {
                                JSONArray jsonArray = json.getJSONArray("data");
                                // The list is replaced only when the new array has entries.
                                // Clearing first stops a repeated load from adding duplicate
                                // items.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    List<AddressEntity> address_SSSList = GsonUtil.jsonToBeanList(jsonArray, AddressEntity.class);
                                    addressList.clear();
                                    addressList.addAll(address_SSSList);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("AddressDebug","Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("AddressDebug","Throwable.getMessage() = " + t.getMessage());
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as leaving the picker with back, keeps the earlier
        // region and its display unchanged.
        if(resultCode!= RESULT_OK)
            return;

        switch (requestCode) {
            case 1:
                // The picker returns the three region parts as string extras under the same keys
                // that were sent to it.
                provinceAddress = data.getExtras().getString("provinceAddress");
                cityAddress = data.getExtras().getString("cityAddress");
                countyAddress = data.getExtras().getString("countyAddress");

                // The label is rebuilt only when a county came back, in the same "province city
                // county" form that initAddressInfo uses.
                if (!TextUtil.isEmpty(countyAddress)) {
                    StringBuffer sbf = new StringBuffer();
                    sbf.append(provinceAddress);
                    sbf.append(" ").append(cityAddress);
                    sbf.append(" ").append(countyAddress);
                    tv_ssx.setText(sbf.toString());
                }
                break;
        }


    }



    /**
     * The handler is created when the activity object is built, so it is bound to the main
     * thread's looper. That lets a background thread ask it to clear the banner view. Only
     * messages with what == 0 do anything.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what==0){

                mBannerContainer.removeAllViews();

            }
        }
    };

    /**
     * Requests one express banner and renders it once it loads. The image size 1080x150 has the
     * same 7.2:1 ratio as the view size 540x75.
     */
    private void loadBannerAD() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(540, 75)
                .setImageAcceptedSize(1080, 150)
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("AddressDebug", "load error : " + code + ", " + message);
                // On a load error any earlier banner is cleared, so no stale ad stays on screen.
                mBannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result returns early and leaves the container untouched.
                if (ads == null || ads.size() == 0){

                    return;
                }
                // Only the first ad is kept. The listener is bound before render() so the render
                // callbacks are received.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                mTTAd.render();
            }
        });
    }

    /**
     * Only a successful render changes the screen. The other callbacks are empty, so a failed
     * render leaves whatever the container already holds.
     */
    private void bindAdListener(TTNativeExpressAd ad) {

        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clearing first means that, if several renders succeed, only the latest ad view
                // is shown.
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(view);

                // 渲染成功后启动计时，到时移除广告
                Thread thread = new Thread(new CodeCountor(handler, 5));
                // The counter runs on its own thread and receives the main-thread handler, so any
                // what == 0 message it sends clears the container on the UI thread.
                thread.start();
            }
        });

    }


}
