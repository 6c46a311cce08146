/*
 * Shows and edits the current user's profile on one screen: avatar, nickname, phone, WEIXIN
 * binding, real-name status, user ID and invite code, all read through User.getUser(). A new
 * avatar goes through a runtime permission check, a chooser popup, gallery or camera, cropping and
 * a base64 upload, and the returned URL is kept in headImgUrl. Tapping the title's right view then
 * posts that URL with the nickname and closes the screen when the server answers code "200".
 * WEIXIN binding first runs the share SDK's authorization or de-authorization, then the matching
 * server call, and writes the new status back to User and to the label. Each server reply is read
 * as raw JSON with "code" and "msg" and passed to the inherited checkResult before "200" is
 * tested. A banner ad is loaded into a container, and the container is cleared again when
 * bannerHandler receives message 0.
 */
package com.evmetia.advert.login;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evmetia.advert.R;
import com.evmetia.advert.base.BaseActivity;
import com.evmetia.advert.base.Result;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.retrofit.MyUrl;
import com.evmetia.advert.retrofit.RetrofitHelper;
import com.evmetia.advert.util.BitmapUtils;
import com.evmetia.advert.util.CodeCountor;
import com.evmetia.advert.util.CommonUtil;
import com.evmetia.advert.util.ImageLoaderUtil;
import com.evmetia.advert.util.PromptPopup;
import com.evmetia.advert.util.TTAdManagerHolder;
import com.evmetia.advert.util.TextUtil;
import com.evmetia.advert.view.CircleImageView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/****
 * 编辑个人信息
 ****/
@EnableDragToClose
public class EditPersonInfoActivity extends BaseActivity {

    private LinearLayout head_img_layout, ll_wxsq, ll_sjh, ll_smzt;
    private CircleImageView head_image;
    private TextView tv_sjh, tv_wxsq, tv_smzt, tv_id, tv_yqm, titleRight;
    private EditText et_nc;
    /**
     * mParentLayout is the anchor view for the chooser popup, so it must be bound before any
     * avatar tap reaches CheckPermission.
     */
    private RelativeLayout popBgLayout, mParentLayout;
    /**
     * Full-screen chooser built once in initPopupWindow and shown from CheckPermission or
     * onRequestPermissionsResult.
     */
    private PopupWindow popupWindow;
    private TextView fromGallery, takePhoto, cancelView;
    /**
     * Replaced by a new PromptPopup on every showConfimPopup call; its handler checks that it is
     * still showing before acting.
     */
    private PromptPopup confimPopup;
    /**
     * One timestamp is shared by all five debounced listeners, so an accepted tap on one row also
     * blocks taps on every other debounced row for the next interval.
     */
    private long firstTime = 0; // 获取第一次点击的时间
    private long interval = 1000L; // 获取间隔时间
    /**
     * Avatar URL that updateUserInfo sends. onCreate seeds it with the stored head image and a
     * successful upload replaces it, so saving without picking a photo resends the current avatar.
     */
    private String headImgUrl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.layout_edit_person_info);

        mBackButton = (ImageButton) findViewById(R.id.back);

        // Bound before initPopupWindow and before any click can happen, because every path that
        // shows the chooser anchors it here.
        mParentLayout = (RelativeLayout) findViewById(R.id.mparent_view);

        initView();

        // The popup has to exist before the first avatar tap, since CheckPermission and
        // onRequestPermissionsResult call showAtLocation on it without a null check.
        initPopupWindow();

        headImgUrl = User.getUser().getHeadImg();

        // Assigned before loadBannerAD because the ad callbacks and bannerHandler add views to
        // this container and remove them.
        mBannerContainer = (FrameLayout) findViewById(R.id.banner_container);

        loadBannerAD();
    }

    /**
     * Binds the views, fills them from the stored user data and attaches the click handlers; no
     * network call starts here.
     */
    private void initView() {
        head_img_layout = (LinearLayout) findViewById(R.id.head_img_layout);
        head_image = (CircleImageView) findViewById(R.id.head_image);

        // With no stored URL, the image view keeps whatever the layout gave it.
        if (!TextUtil.isEmpty(User.getUser().getHeadImg())) {
            ImageLoaderUtil.load(EditPersonInfoActivity.this, User.getUser().getHeadImg(), R.mipmap.q04,
                    head_image);
        }

        // Avatar row: after the debounce it only starts the permission check; the chooser opens
        // from there.
        head_img_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                // A tap is dropped when it falls within interval of the last accepted one. With
                // interval 1000, taps at t=0 and t=800 ms run once; a tap at t=1000 is still
                // dropped because of the <= test, and one at t=1001 runs. Because firstTime starts
                // at 0, the first tap always passes.
                if ((currentTime - firstTime) <= interval) {
                    // 如果间隔小于设置的间隔，则不执行响应的操作
                } else {
                    // 如果间隔大于设置的间隔，则要先设置第一次点击的时间=第二次点击的时间，并执行响应的操作
                    firstTime = currentTime;

                    CheckPermission();
                }
            }
        });

        tv_sjh = (TextView) findViewById(R.id.tv_sjh);
        tv_wxsq = (TextView) findViewById(R.id.tv_wxsq);

        // Status "2" is shown as authorized and "1" as not; any other value leaves the label as
        // the layout set it.
        if ("2".equals(User.getUser().getWxBindStatus())) {
            tv_wxsq.setText("已授权");
        } else if("1".equals(User.getUser().getWxBindStatus())) {
            tv_wxsq.setText("未授权");
        }
        // Masks the middle four digits of an 11-character phone number, for example "12345678901"
        // becomes "123****8901" (substring 0..3 plus substring 7..11). Any other length leaves the
        // label unchanged, which also keeps the fixed substring indexes in range.
        if (TextUtil.isNotEmpty(User.getUser().getPhone()) && User.getUser().getPhone().length() == 11) {
            tv_sjh.setText(User.getUser().getPhone().substring(0, 3) + "****" + User.getUser().getPhone().substring(7, 11));
        }
        ll_wxsq = (LinearLayout) findViewById(R.id.ll_wxsq);
        // Unlike the other rows this one has no debounce. It reads the status at click time, so it
        // follows earlier bind and unbind results; any status other than "1" or "2" does nothing.
        ll_wxsq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("2".equals(User.getUser().getWxBindStatus())) {
                    showConfimPopup("确定要解除微信绑定吗？");
                } else if ("1".equals(User.getUser().getWxBindStatus())) {
                    showConfimPopup("确定要开始微信绑定吗？");
                }
            }
        });
        ll_sjh = (LinearLayout) findViewById(R.id.ll_sjh);
        ll_sjh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - firstTime) <= interval) {
                    // 如果间隔小于设置的间隔，则不执行响应的操作
                } else {
                    // 如果间隔大于设置的间隔，则要先设置第一次点击的时间=第二次点击的时间，并执行响应的操作
                    firstTime = currentTime;

                    // Phone changes happen on a separate screen; this one only shows the masked
                    // number.
                    toActivity(EditPersonInfoActivity.this, ModifyPhoneActivity.class);
                }
            }
        });
        ll_smzt = (LinearLayout) findViewById(R.id.ll_smzt);
        tv_smzt = (TextView) findViewById(R.id.tv_smzt);

        // Verified users ("2") see their real name; unverified users ("1") see a prompt to verify.
        if ("2".equals(User.getUser().getRealNameStatus())) {
            tv_smzt.setText(User.getUser().getRealName());
        } else if ("1".equals(User.getUser().getRealNameStatus())) {
            tv_smzt.setText("去实名");
        }
        ll_smzt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - firstTime) <= interval) {
                    // 如果间隔小于设置的间隔，则不执行响应的操作
                } else {
                    // 如果间隔大于设置的间隔，则要先设置第一次点击的时间=第二次点击的时间，并执行响应的操作
                    firstTime = currentTime;

                    // Only unverified users are sent to CertificationActivity. A tap on a verified
                    // row does nothing, but it still uses up the shared debounce window.
                    if ("1".equals(User.getUser().getRealNameStatus())) {
                        toActivity(EditPersonInfoActivity.this, CertificationActivity.class);
                    }
                }
            }
        });
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_yqm = (TextView) findViewById(R.id.tv_yqm);

        tv_id.setText(User.getUser().getUserID());
        tv_yqm.setText(User.getUser().getInvateCode());

        tv_yqm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - firstTime) <= interval) {
                    // 如果间隔小于设置的间隔，则不执行响应的操作
                } else {
                    // 如果间隔大于设置的间隔，则要先设置第一次点击的时间=第二次点击的时间，并执行响应的操作
                    firstTime = currentTime;

                    // Copies the invite code through the system clipboard service and confirms
                    // with a toast.
                    android.content.ClipboardManager c = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    c.setText(User.getUser().getInvateCode());
                    toast(EditPersonInfoActivity.this, getResources().getString(R.string.copy_success));
                }
            }
        });
        et_nc = (EditText) findViewById(R.id.et_nc);
        et_nc.setText(User.getUser().getNickName());
        titleRight = (TextView) findViewById(R.id.title_right);
        // Save action: validates the nickname and then sends the profile update.
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - firstTime) <= interval) {
                    // 如果间隔小于设置的间隔，则不执行响应的操作
                } else {
                    // 如果间隔大于设置的间隔，则要先设置第一次点击的时间=第二次点击的时间，并执行响应的操作
                    firstTime = currentTime;

                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard first; it is opened again below only when the nickname is
                    // empty.
                    imm.hideSoftInputFromWindow(et_nc.getWindowToken(), 0);

                    // When the nickname is empty, nothing is sent: the user gets a toast, the
                    // field takes focus and the keyboard opens for retyping.
                    if (TextUtil.isEmpty(et_nc.getText().toString())) {
                        toast(EditPersonInfoActivity.this, getResources().getString(R.string.nickname_not_empty));
                        et_nc.requestFocus();
                        //打开键盘
                        InputMethodManager inputManager = (InputMethodManager) et_nc.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et_nc, 0);
                    } else{
                        updateUserInfo();
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh confirmation popup each time. The caller passes the question text, and the
     * right button label is chosen from the binding status at that moment; no right label is set
     * when the status is neither "1" nor "2". The handler is attached after showing and answers
     * message codes 10100 and 10101.
     */
    public void showConfimPopup(String content) {
        confimPopup = new PromptPopup(EditPersonInfoActivity.this);
        confimPopup.setAlertText(content);
        confimPopup.setLeftButton("取消");
        if ("2".equals(User.getUser().getWxBindStatus())) {
            confimPopup.setRightButton("解除绑定");
        } else if ("1".equals(User.getUser().getWxBindStatus())) {
            confimPopup.setRightButton("去绑定");
        }
        confimPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        confimPopup.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 10100 only closes the popup.
                    case 10100:
                        if (confimPopup != null && confimPopup.isShowing()) {
                            confimPopup.dismiss();
                        }
                        break;
                    case 10101:
                        // 10101 acts only while the popup is still showing, and it re-reads the
                        // status so the action matches the current binding. For "2", deleteOauth
                        // runs, and its listener calls toWxUnbind on completion. For "1",
                        // getPlatformInfo runs, and its listener passes the openid to toWxBind.
                        if (confimPopup != null && confimPopup.isShowing()) {
                            confimPopup.dismiss();
                            if ("2".equals(User.getUser().getWxBindStatus())) {
                                UMShareAPI.get(EditPersonInfoActivity.this).deleteOauth(EditPersonInfoActivity.this, SHARE_MEDIA.WEIXIN, unbindAuthListener);
                            } else if ("1".equals(User.getUser().getWxBindStatus())) {
                                // The config is set on the share API instance before
                                // getPlatformInfo, so this authorization request uses it.
                                UMShareConfig config = new UMShareConfig();
                                config.isNeedAuthOnGetUserInfo(true);
                                UMShareAPI.get(EditPersonInfoActivity.this).setShareConfig(config);
                                UMShareAPI.get(EditPersonInfoActivity.this).getPlatformInfo(EditPersonInfoActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Sends headImgUrl and the typed nickname. On code "200" it shows the server message and
     * finishes the activity. Any other code shows the message if there is one. Any exception,
     * including a reply without "code" or "msg", and any network failure show the generic failure
     * toast.
     */
    private void updateUserInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("headImg", headImgUrl);
        map.put("nickName", et_nc.getText().toString());

        // Retrofit on Android delivers enqueue callbacks on the main thread, which is why they can
        // toast and finish the activity directly.
        RetrofitHelper.getInstance().getMyData().updateUserInfo(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for non-2xx replies. The resulting exception
                    // lands in the catch below, which tells the user that the save failed.
                    String result = new String(response.body().bytes());

                    // An empty reply body ends here silently, with no toast and the screen left
                    // open.
                    if (!TextUtil.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject != null) {
                            // getString throws JSONException when the key is missing, which jumps
                            // to the catch and its failure toast.
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");

                            Result<String> baseResult = new Result<String>();
                            baseResult.setCode(code);
                            baseResult.setMsg(msg);

                            checkResult(baseResult);

                            if ("200".equals(jsonObject.getString("code"))) {
                                toast(EditPersonInfoActivity.this, baseResult.getMsg());

                                EditPersonInfoActivity.this.finish();
                            } else {
                                if (TextUtil.isNotEmpty(baseResult.getMsg())) {
                                    toast(EditPersonInfoActivity.this, baseResult.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("appdev", "Exception = " + e.getMessage());
                    toast(EditPersonInfoActivity.this, "操作失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                Log.d("appdev", "Throwable.getMessage() = " + throwable.getMessage());
                toast(EditPersonInfoActivity.this, "操作失败");
            }
        });
    }

    /**
     * Inflates the chooser and wires its four views. Gallery and camera each start the picker and
     * then dismiss the popup; the background and cancel only dismiss it. The picker results arrive
     * later in galleryBack.
     */
    private void initPopupWindow() {
        View popupWindowView = getLayoutInflater().inflate(R.layout.layout_pop_img_select, null);

        popBgLayout = (RelativeLayout) popupWindowView.findViewById(R.id.pop_bg_layout);
        // The popup fills the screen, so a tap outside the choice buttons lands on this background
        // layout and closes it.
        popBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        fromGallery = (TextView) popupWindowView.findViewById(R.id.from_gallery);
        fromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 33: 从相册选择
                GalleryFinal.openGallerySingle(33, galleryBack);

                popupWindow.dismiss();
            }
        });

        // The camera path uses request code 22, which galleryBack forwards to cropping just like
        // the gallery's 33.
        takePhoto = (TextView) popupWindowView.findViewById(R.id.take_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 22: 拍照
                GalleryFinal.openCamera(22, galleryBack);

                popupWindow.dismiss();
            }
        });

        cancelView = (TextView) popupWindowView.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // MATCH_PARENT in both directions makes popBgLayout cover the whole window.
        popupWindow = new PopupWindow(popupWindowView,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable is set because PopupWindow on older platform versions handles
        // outside touches and the back key only when it has one; being transparent, it leaves only
        // the inflated layout visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the chooser directly when the needed permissions are already held; otherwise it asks
     * for the missing ones and leaves the showing to onRequestPermissionsResult.
     */
    private void CheckPermission() {
        // Below API 23 permissions are granted at install time, so the else branch shows the
        // chooser without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0
            // Collects into mPermissionList each of the three permissions the app does not yet
            // hold.
            for (int i = 0; i < permissions.length; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }

            if (mPermissionList.isEmpty()) {//未授予的权限为empty
                // isFinishing guards against attaching a popup window to an activity that is
                // already closing.
                if (!isFinishing()) {
                    popupWindow.showAtLocation(mParentLayout, Gravity.CENTER, 0, 0);
                }
            } else {//请求权限方法
                // Request code 1 is the only one that onRequestPermissionsResult acts on.
                ActivityCompat.requestPermissions(EditPersonInfoActivity.this, mPermissionList.toArray(new String[mPermissionList.size()]), 1);
            }
        } else {
            if (!isFinishing()) {
                popupWindow.showAtLocation(mParentLayout, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Storage read, storage write and camera are all requested before the user picks a source,
     * because the check runs before the choice between gallery and camera.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * Field that gathers the names of permissions still to be requested, converted to an array for
     * requestPermissions.
     */
    private List<String> mPermissionList = new ArrayList<>();

    //GalleryFinal回调接口
    GalleryFinal.OnHanlderResultCallback galleryBack = new GalleryFinal.OnHanlderResultCallback() {
        // Every step of the picker chain reports back here. Codes 22 (camera) and 33 (gallery)
        // both take the first photo and open cropping with code 44 and this same callback, so the
        // cropped result returns as 44. An empty result list stops the chain at that step.
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // 22: 拍照, 33: 从相册选择, 44: 裁剪
            if (22 == reqeustCode) {
                if (resultList.size() > 0) {
                    photoInfo = resultList.get(0);
                    //单独使用GalleryFinal的裁剪功能
                    GalleryFinal.openCrop(44, photoInfo.getPhotoPath(), galleryBack);
                }
            } else if (33 == reqeustCode) {
                if (resultList.size() > 0) {
                    photoInfo = resultList.get(0);
                    //单独使用GalleryFinal的裁剪功能
                    GalleryFinal.openCrop(44, photoInfo.getPhotoPath(), galleryBack);
                }
            } else if (44 == reqeustCode) {
                if (resultList.size() > 0) {
                    // Keeps the cropped photo and posts runnableUi, so saving and uploading start
                    // from the handler's thread.
                    photoInfo = resultList.get(0);
                    handler.post(runnableUi);
                }
            }
        }

        // Picker and crop failures are ignored: no toast, and the chooser has already been
        // dismissed.
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
        }
    };

    /**
     * Last photo returned by the picker or the cropper; runnableUi reads it.
     */
    private PhotoInfo photoInfo;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it;
     * activity fields are initialized on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Saves the cropped image through BitmapUtils.saveImage and uploads the returned path. A null
     * photoInfo does nothing.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            if (photoInfo != null) {
                String imgPath = BitmapUtils.saveImage(photoInfo.getPhotoPath(), EditPersonInfoActivity.this);
                uploading(imgPath);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Acts only on request code 1; an empty grantResults array, as when the request is
        // interrupted, is ignored.
        if (requestCode == 1 && grantResults.length > 0) {
            boolean hasPermissionDismiss = false;//有权限没有通过
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    hasPermissionDismiss = true;
                }
            }
            //权限全部被允许时才弹出选择框
            if (!hasPermissionDismiss && !isFinishing()) {
                popupWindow.showAtLocation(mParentLayout, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Compresses the image file with the arguments 720 and 960, turns it into a Base64 string and
     * posts it under "base64String". A new Retrofit instance is built on each call from
     * RetrofitHelper.BASE_URL with a Gson converter. On code "200" the returned data.url becomes
     * headImgUrl and the stored head image, and the avatar is reloaded; the profile itself is
     * saved only when the title action runs. Errors are only logged.
     */
    public void uploading(String imgPath) {
        String base64Img = CommonUtil.Bitmap2StrByBase64(BitmapUtils.compressImageFromFilePath(imgPath, 720, 960));
        Map<String, String> map = new HashMap<String, String>();
        map.put("base64String", base64Img);

        new Retrofit.Builder()
                .baseUrl(RetrofitHelper.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(MyUrl.class)
                .uploadPic(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = new String(response.body().bytes());

                    if (!TextUtil.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject != null) {
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");

                            Result<String> baseResult = new Result<String>();
                            baseResult.setCode(code);
                            baseResult.setMsg(msg);

                            checkResult(baseResult);

                            if ("200".equals(jsonObject.getString("code"))){
                                // getJSONObject throws when "data" is missing; the exception is
                                // caught and only logged, so the user sees nothing.
                                JSONObject jsonObjectResult = jsonObject.getJSONObject("data");

                                if (jsonObjectResult != null) {
                                    String url = jsonObjectResult.getString("url");

                                    headImgUrl = url;
                                    // The in-memory User already holds the new URL here, even if
                                    // the user leaves without saving the profile.
                                    User.getUser().setHeadImg(headImgUrl);

                                    if (!TextUtil.isEmpty(User.getUser().getHeadImg())) {
                                        ImageLoaderUtil.load(EditPersonInfoActivity.this, User.getUser().getHeadImg(), R.mipmap.q04,
                                                head_image);
                                    }
                                }
                            } else {
                                if (TextUtil.isNotEmpty(baseResult.getMsg())) {
                                    toast(EditPersonInfoActivity.this, baseResult.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("appdev", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                Log.d("appdev", "Throwable.getMessage() = " + throwable.getMessage());
            }
        });
    }

    /**
     * Bind path: on completion it reads "openid" from the returned map and passes it to toWxBind;
     * a missing key sends null as the value. Errors and cancels show a long toast, and no server
     * call is made.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            String openId = data.get("openid");

            toWxBind(openId);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(EditPersonInfoActivity.this, "授权失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(EditPersonInfoActivity.this, "取消授权", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Unbind path: only after the share SDK finishes removing its local authorization is
     * toWxUnbind called, so the server status changes only on that completion.
     */
    UMAuthListener unbindAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            //接口调用（解绑）
            toWxUnbind();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(EditPersonInfoActivity.this, "取消授权失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(EditPersonInfoActivity.this, "取消授权", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Posts the openId. On code "200" it sets the status to "2", updates the label and shows the
     * server message; another code shows the message if present. Exceptions and network failures
     * are only logged.
     */
    private void toWxBind(String openId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("openId", openId);

        RetrofitHelper.getInstance().getMyData().toWxBind(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = new String(response.body().bytes());

                    if (!TextUtil.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject != null) {
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");

                            Result<String> baseResult = new Result<String>();
                            baseResult.setCode(code);
                            baseResult.setMsg(msg);

                            checkResult(baseResult);

                            if ("200".equals(jsonObject.getString("code"))) {
                                // Writing the status back to User keeps the WEIXIN row click and
                                // showConfimPopup in step, because both read it on every use.
                                User.getUser().setWxBindStatus("2");
                                tv_wxsq.setText("已授权");

                                toast(EditPersonInfoActivity.this, baseResult.getMsg());
                            } else {
                                if (TextUtil.isNotEmpty(baseResult.getMsg())) {
                                    toast(EditPersonInfoActivity.this, baseResult.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("appdev", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                Log.d("appdev", "Throwable.getMessage() = " + throwable.getMessage());
            }
        });
    }

    /**
     * Sends a request body with one fixed entry. On code "200" it sets the status back to "1" and
     * the label to unauthorized; other outcomes mirror toWxBind.
     */
    private void toWxUnbind() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("text", "text");

        RetrofitHelper.getInstance().getMyData().toWxUnbind(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = new String(response.body().bytes());

                    if (!TextUtil.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject != null) {
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");

                            Result<String> baseResult = new Result<String>();
                            baseResult.setCode(code);
                            baseResult.setMsg(msg);

                            checkResult(baseResult);

                            if ("200".equals(jsonObject.getString("code"))) {
                                User.getUser().setWxBindStatus("1");
                                tv_wxsq.setText("未授权");

                                toast(EditPersonInfoActivity.this, baseResult.getMsg());
                            } else {
                                if (TextUtil.isNotEmpty(baseResult.getMsg())) {
                                    toast(EditPersonInfoActivity.this, baseResult.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("appdev", "Exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                Log.d("appdev", "Throwable.getMessage() = " + throwable.getMessage());
            }
        });
    }

    ////小banner混排广告
    private TTNativeExpressAd mTTAd;
    private FrameLayout mBannerContainer;
    private TTAdNative mTTAdNative;

    /**
     * Creates the ad loader for this activity and asks for one banner. The express size 540x75 and
     * the image size 1080x150 have the same ratio, since 540/75 = 1080/150 = 7.2.
     */
    private void loadBannerAD() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(EditPersonInfoActivity.this);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID") //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(540, 75)
                .setImageAcceptedSize(1080, 150)
                .build();

        //请求广告
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On a load error the container is emptied, so no earlier ad view stays on screen.
                Log.d("appdev", "load error : " + code + ", " + message);
                mBannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list returns early and leaves the container untouched.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // The first ad is kept in mTTAd, and its listener is bound before render() so the
                // render callbacks are not missed.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                mTTAd.render();
            }
        });
    }

    /**
     * Of the interaction callbacks, only onRenderSuccess acts; clicks, shows and render failures
     * are ignored.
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
                // Replaces any earlier child with the newly rendered ad view.
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(view);

                // bannerHandler was created on the main thread. Messages sent to it from this worker
                // thread are handled there, where touching the container is allowed.
                new Thread(new CodeCountor(bannerHandler, 5)).start();
            }
        });
    }

    /**
     * Created during field initialization on the main thread. Message 0 empties the banner
     * container; any other code is ignored.
     */
    Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mBannerContainer.removeAllViews();
                    break;
                default:
                    break;
            }
        }
    };
    ////小banner混排广告
}
