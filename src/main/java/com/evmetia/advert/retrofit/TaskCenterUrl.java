/*
 * Declares the Retrofit service for tasks, card giving, service rank and book, and sign-in
 * rewards. Each method posts the caller's map as form fields and returns an unexecuted Call for
 * the raw ResponseBody.
 */
package com.evmetia.advert.retrofit;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TaskCenterUrl {
    @FormUrlEncoded
    @POST("task/list")
    Call<ResponseBody> getTaskList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("task/complete")
    Call<ResponseBody> taskComplete(@FieldMap Map<String, String> params);

    /**
     * Although it is grouped with tasks, cardGive posts to card/give, beside the card paths in
     * MyUrl.
     */
    @FormUrlEncoded
    @POST("card/give")
    Call<ResponseBody> cardGive(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("service/rank")
    Call<ResponseBody> getServiceRank(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("service/book")
    Call<ResponseBody> getServiceBook(@FieldMap Map<String, String> params);

    /**
     * The sign methods cover sign-in, info and indexSign, then three receive calls for redPackage,
     * integral and draw, all under sign/.
     */
    @FormUrlEncoded
    @POST("sign/in")
    Call<ResponseBody> signIn(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sign/info")
    Call<ResponseBody> signInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sign/indexSign")
    Call<ResponseBody> signIndexSign(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sign/redPackage/receive")
    Call<ResponseBody> receiveRedPackage(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sign/integral/receive")
    Call<ResponseBody> receiveIntegral(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sign/draw/receive")
    Call<ResponseBody> receiveDraw(@FieldMap Map<String, String> params);
}
