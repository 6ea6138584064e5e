/*
 * Declares the camera service's POST endpoints for Retrofit; each returns an RxJava 2 Observable
 * that sends its request when subscribed, and paths resolve against the base URL of the Retrofit
 * instance that creates the service.
 */
package com.evvinix.common.lib.retorfit;

import com.evvinix.common.lib.bean.BaseBean;
import com.evvinix.common.lib.bean.CategoryBean;
import com.evvinix.common.lib.bean.MainDataBean;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.bean.WallPaperBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The camera API. Every call posts the JSON body built by RetrofitFactory.
 */
public interface ApiService {
    @POST("api/camera/template/categories")
    Observable<BaseBean<TempCategoryBean>> getTemplateCategories(@Body RequestBody body);

    @POST("api/camera/templates")
    Observable<BaseBean<TemplateBean>> getTemplates(@Body RequestBody body);

    /**
     * Shares TemplateBean with getTemplates, so both lists parse the same way.
     */
    @POST("api/camera/face/templates")
    Observable<BaseBean<TemplateBean>> getFaceTemplates(@Body RequestBody body);

    @POST("api/camera/wallpaper/categories")
    Observable<BaseBean<CategoryBean>> getCategories(@Body RequestBody body);

    /**
     * Unlike the other calls, the response parses straight into MainDataBean with no BaseBean
     * wrapper.
     */
    @POST("api/camera/main")
    Observable<MainDataBean> getMainData(@Body RequestBody body);

    @POST("api/camera/wallpapers")
    Observable<BaseBean<WallPaperBean>> wallpapers(@Body RequestBody body);
}
