/*
 * Declares the Retrofit service for the goods endpoints. Each method posts the given map as form
 * fields to a path resolved against the Retrofit base URL. It returns an unexecuted Call whose
 * ResponseBody is left for the caller to parse.
 */
package com.evmetia.advert.retrofit;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IntegralShopCenterUrl {
    @FormUrlEncoded
    @POST("goods/exchange")
    Call<ResponseBody> toGoodsExchange(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("goods/list")
    Call<ResponseBody> getGoodsList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("goods/swiper")
    Call<ResponseBody> getGoodsSwiper(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("goods/type")
    Call<ResponseBody> getGoodsType(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("goods/info")
    Call<ResponseBody> getGoodsInfo(@FieldMap Map<String, String> params);
}
