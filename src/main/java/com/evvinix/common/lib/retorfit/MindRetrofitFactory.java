/*
 * Lazily builds one Retrofit client for the mind service and publishes its MindApiService through
 * the static apiService field, which stays null until getInstance has run once. Responses are
 * parsed with Gson and returned as RxJava 2 Observables over a plain OkHttpClient with no
 * interceptors.
 */
package com.evvinix.common.lib.retorfit;

import com.evvinix.common.lib.bean.Mind;
import com.evvinix.common.lib.bean.Mind.Content.MindListDetailBean;
import com.evvinix.common.lib.utils.CommonUtils;
import com.google.gson.Gson;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The mind-test service. Its address comes from the same setting as RetrofitFactory's.
 */
public class MindRetrofitFactory {
    public static MindApiService apiService;
    public static MindRetrofitFactory instance;

    private MindRetrofitFactory() {
        // Retrofit rejects a base URL whose path does not end in a slash, so the address must keep
        // that form for the relative paths below to resolve under it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonUtils.serverAddress("http://mind.service.example"))
                .client(new OkHttpClient.Builder().build())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(MindApiService.class);
    }

    /**
     * Synchronized so concurrent first calls cannot build two clients and assign apiService twice.
     */
    public static synchronized MindRetrofitFactory getInstance() {
        if (instance == null) {
            instance = new MindRetrofitFactory();
        }
        return instance;
    }

    /**
     * tabs parses into Mind; articles, tests and topics all parse into MindListDetailBean.
     */
    public interface MindApiService {
        @POST("api/mind/tabs")
        Observable<Mind> tabs(@Body RequestBody body);

        @POST("api/mind/articles")
        Observable<MindListDetailBean> articles(@Body RequestBody body);

        @POST("api/mind/tests")
        Observable<MindListDetailBean> tests(@Body RequestBody body);

        @POST("api/mind/topics")
        Observable<MindListDetailBean> topics(@Body RequestBody body);
    }
}
