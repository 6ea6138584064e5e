/*
 * Builds one Retrofit ApiService with OkHttp header logging, Gson conversion and RxJava2 call
 * adapters, and wraps its template endpoints. Each fetch method starts from buildBaseParams, adds
 * faceId and category when they are non-empty, serialises the object as a JSON request body and
 * returns the ApiService Observable. apiService is static but assigned only in the constructor, so
 * getInstance must run before any fetch call.
 */
package com.evvinix.common.lib.retorfit;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.evvinix.common.lib.bean.BaseBean;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.DeviceIdUtil;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    public static RetrofitFactory instance;
    /**
     * Null until the first RetrofitFactory is constructed; each construction replaces it.
     */
    public static ApiService apiService;


    public RetrofitFactory() {
        /**
         * log拦截器
         */
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

        // HEADERS logs request and response lines with their headers, but not bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        clientBuilder.addInterceptor(httpLoggingInterceptor);

        // The base URL is whatever CommonUtils.serverAddress returns for the given default.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(CommonUtils.serverAddress("http://api.service.example"))
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        apiService = builder.build().create(ApiService.class);
    }


    public static RetrofitFactory getInstance() {
        if (instance == null) {
            synchronized (RetrofitFactory.class) {
                if (instance == null) {
                    instance = new RetrofitFactory();
                }
            }
        }
        return instance;
    }


    public final RequestBody createJsonBody(String jsonStr) {
        // Declares the body as JSON encoded in UTF-8.
        MediaType mediaType = MediaType.get("application/json;charset=utf-8");
        // OkHttp encodes the string with the charset named in the media type.
        return RequestBody.create(jsonStr, mediaType);
    }

    public final JSONObject buildBaseParams() {
        JSONObject jsonObject = new JSONObject();
        try {

            // Every request carries these four fields: the device id as uid, a fixed media key,
            // channel "camera" and clientType "app".
            jsonObject.put("uid", DeviceIdUtil.getDeviceId(CommonUtils.getApplication()));
            jsonObject.put("mediaKey", "YOUR_MEDIA_KEY");
            jsonObject.put("channel", "camera");
            jsonObject.put("clientType", "app");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public Observable<BaseBean<TempCategoryBean>> fetchTemplateCategories(String faceId) {
        JSONObject jsonObject = buildBaseParams();
        // A null or empty faceId is left out, so fetchTemplateCategories("") sends only the four
        // base fields.
        if (!TextUtils.isEmpty(faceId)) {
            try {
                jsonObject.put("faceId", faceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RequestBody requestBody = createJsonBody(jsonObject.toString());
        return apiService.getTemplateCategories(requestBody);
    }

    /**
     * Builds the same body as fetchFaceTemplates and differs only in the endpoint called.
     */
    public Observable fetchTemplates(String faceId, String category) {
        JSONObject jsonObject = buildBaseParams();

        try {
            if (!TextUtils.isEmpty(faceId)) {
                jsonObject.put("faceId", faceId);
            }
            // For example, fetchTemplates("f1", null) sends the base fields plus faceId "f1" and
            // no category key.
            if (!TextUtils.isEmpty(category)) {
                jsonObject.put("category", category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = createJsonBody(jsonObject.toString());
        return apiService.getTemplates(requestBody);
    }

    public Observable fetchFaceTemplates(String faceId, String category) {
        JSONObject jsonObject = buildBaseParams();

        try {
            if (!TextUtils.isEmpty(faceId)) {
                jsonObject.put("faceId", faceId);
            }
            if (!TextUtils.isEmpty(category)) {
                jsonObject.put("category", category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = createJsonBody(jsonObject.toString());
        return apiService.getFaceTemplates(requestBody);
    }

}
