/*
 * Declares the Retrofit service for account endpoints: code sending, code and password login,
 * registration, password reset and change, logout and user info. Each method posts the caller's
 * map as form fields and returns an unexecuted Call for the raw body.
 */
package com.evmetia.advert.retrofit;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginRegisterUrl {
    /**
     * Retrofit rejects a null map, or a null value inside it, with an exception.
     */
    @FormUrlEncoded
    @POST("common/sendCode")
    Call<ResponseBody> sendCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/login/phone")
    Call<ResponseBody> codeLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/login/password")
    Call<ResponseBody> pwdLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/register")
    Call<ResponseBody> register(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/forget/password")
    Call<ResponseBody> forgetPwd(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/update/password")
    Call<ResponseBody> updatePwd(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/logout")
    Call<ResponseBody> userLogout(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/info")
    Call<ResponseBody> getUserInfo(@FieldMap Map<String, String> params);
}
