/*
 * Declares the Retrofit service for profile, real-name and phone changes, wx binding, cards,
 * profit, notices, messages, uploads, feedback, prize draws, addresses, orders, pages and
 * districts. Every method is a form-encoded POST whose field names and values come only from the
 * caller's map. Each returns an unexecuted Call that yields the raw ResponseBody, so parsing and
 * any server error codes are left to the caller.
 */
package com.evmetia.advert.retrofit;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MyUrl {
    @FormUrlEncoded
    @POST("common/version")
    Call<ResponseBody> checkUpdate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/info/update")
    Call<ResponseBody> updateUserInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/real/name")
    Call<ResponseBody> toRealName(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/phone/update")
    Call<ResponseBody> toPhoneUpdate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/safe/check")
    Call<ResponseBody> safeCheck(@FieldMap Map<String, String> params);

    /**
     * The four wx methods share the user/wx/ prefix and differ only in the last segment: bind,
     * unbind, check and register.
     */
    @FormUrlEncoded
    @POST("user/wx/bind")
    Call<ResponseBody> toWxBind(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/wx/unbind")
    Call<ResponseBody> toWxUnbind(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/wx/check")
    Call<ResponseBody> toWxCheck(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/wx/register")
    Call<ResponseBody> toWxRegister(@FieldMap Map<String, String> params);

    /**
     * Card endpoints are split across services: compose and list are declared here, while
     * card/give is declared in TaskCenterUrl.
     */
    @FormUrlEncoded
    @POST("card/compose")
    Call<ResponseBody> cardCompose(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("card/list")
    Call<ResponseBody> getCardList(@FieldMap Map<String, String> params);

    /**
     * Despite its name, getProfitInfo posts to user/profit/pick, beside the amount list and record
     * paths under user/profit/.
     */
    @FormUrlEncoded
    @POST("user/profit/pick")
    Call<ResponseBody> getProfitInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/profit/amount/list")
    Call<ResponseBody> getProfitAmountList(@FieldMap Map<String, String> params);

    /**
     * profitCarousel and the contact, notice, message and feedback methods use the service/
     * prefix, not user/.
     */
    @FormUrlEncoded
    @POST("service/profit/carousel")
    Call<ResponseBody> profitCarousel(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("service/contact")
    Call<ResponseBody> getServiceContact(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/profit/record")
    Call<ResponseBody> getProfitRecord(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("service/notice/list")
    Call<ResponseBody> getNoticeList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("service/notice/info")
    Call<ResponseBody> getNoticeInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("service/message/list")
    Call<ResponseBody> getMessageList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("service/message/info")
    Call<ResponseBody> getMessageInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("service/message/status")
    Call<ResponseBody> messageStatus(@FieldMap Map<String, String> params);

    /**
     * The image travels as an ordinary form field, so the map must already hold it as a text
     * string, which Retrofit URL-encodes into the body.
     */
    @FormUrlEncoded
    @POST("common/base64Img/upload")
    Call<ResponseBody> uploadPic(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("service/feedback")
    Call<ResponseBody> toFeedback(@FieldMap Map<String, String> params);

    /**
     * The prize list and the draw share the draw/prize/ prefix, and both are POSTs like every
     * other call here.
     */
    @FormUrlEncoded
    @POST("draw/prize/list")
    Call<ResponseBody> getPrizeList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("draw/prize/draw")
    Call<ResponseBody> getPrizeDraw(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/address/update")
    Call<ResponseBody> updateAddressInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/address/info")
    Call<ResponseBody> getAddressInfo(@FieldMap Map<String, String> params);

    /**
     * Order reads sit under goods/order/, next to the goods paths in IntegralShopCenterUrl.
     */
    @FormUrlEncoded
    @POST("goods/order/info")
    Call<ResponseBody> getOrderInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("goods/order/list")
    Call<ResponseBody> getOrderList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("page/invite/friend")
    Call<ResponseBody> getInviteFriend(@FieldMap Map<String, String> params);

    /**
     * The page methods use the page/ prefix; getUserProtocol posts to page/privacy/protocol and
     * getCourseWeb to page/novice/course.
     */
    @FormUrlEncoded
    @POST("page/privacy/protocol")
    Call<ResponseBody> getUserProtocol(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("page/user/service/agreement")
    Call<ResponseBody> getUserAgreement(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("page/novice/course")
    Call<ResponseBody> getCourseWeb(@FieldMap Map<String, String> params);

    /**
     * district posts to common/district, alongside common/version and the upload path.
     */
    @FormUrlEncoded
    @POST("common/district")
    Call<ResponseBody> district(@FieldMap Map<String, String> params);
}
