/*
 * Lazily built network entry point. The first getInstance call creates one OkHttpClient with
 * TokenInterceptor and one Retrofit on BASE_URL, and later calls reuse them. Each getter asks that
 * Retrofit for a fresh service proxy of its interface on every call.
 */
package com.evmetia.advert.retrofit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * 网络请求入口：一个带 TokenInterceptor 的 OkHttpClient，一个 Retrofit
 */
public class RetrofitHelper {
    /**
     * 接口地址。设置项 api.baseUrl 可指向别的服务，测试与本机运行时用它指向服务替身。
     */
    public static final String BASE_URL = System.getProperty("api.baseUrl", "https://api.service.example/api/");

    private static RetrofitHelper instance;
    private final Retrofit retrofit;

    private RetrofitHelper() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .build();
    }

    /**
     * Synchronized so that two threads calling this first at the same moment cannot build two
     * clients.
     */
    public static synchronized RetrofitHelper getInstance() {
        if (instance == null) {
            instance = new RetrofitHelper();
        }
        return instance;
    }

    public LoginRegisterUrl getLoginRegisterData() {
        return retrofit.create(LoginRegisterUrl.class);
    }

    public MyUrl getMyData() {
        return retrofit.create(MyUrl.class);
    }

    public TaskCenterUrl getTaskCenterData() {
        return retrofit.create(TaskCenterUrl.class);
    }

    public IntegralShopCenterUrl getIntegralShopCenter() {
        return retrofit.create(IntegralShopCenterUrl.class);
    }
}
