/*
 * Holds the combine screen's state as LiveData: the cut-out portrait bitmap, a template list and a
 * category list. generateMatte runs processPortrait on an io thread, and the result is delivered
 * on the main thread into resultBitmap, which recycles the previous bitmap. processPortrait
 * initializes the portrait SDK on first use, segments the image and scales the foreground to fit a
 * background. extractTemplates and loadTemplates turn a BaseBean response into a list;
 * loadTemplates also sizes each template through loadImageSize and a shared size cache. onCleared
 * recycles the last bitmap and shuts the SDK down.
 */
package com.evvinix.camera.magic.ui.combine.viewmodel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syronix.android.hrportrait.HRPortraitInfo;
import com.syronix.android.hrportrait.HRPortraitMaskApi;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.common.lib.bean.BaseBean;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.bean.TemplateWH;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.common.lib.utils.UIUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class CombineViewModel extends ViewModel {

    public MutableLiveData<Bitmap> resultBitmap = new MutableLiveData<>();
    public MutableLiveData<List<TemplateBean>> templates = new MutableLiveData<>();
    public MutableLiveData<List<TempCategoryBean>> categories = new MutableLiveData<>();

    public boolean initialized;
    public int imageSize = 0;
    public int page = 1;
    public int pageSize = 20;

    public CombineViewModel() {
    }

    @Override
    public void onCleared() {
        // Recycling is wrapped so that an error there cannot stop Uninit from running.
        if (resultBitmap.getValue() != null) {
            try {
                resultBitmap.getValue().recycle();
            } catch (Throwable e) {
            }
        }
        HRPortraitMaskApi.Uninit();
    }

    public void generateMatte(String path, Bitmap bitmap) {
        // Anything thrown inside processPortrait reaches onError, which only prints, so
        // resultBitmap keeps its last value.
        Observable.<Bitmap>create(emitter -> processPortrait(path, bitmap, emitter))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        try {
                            // The old bitmap is recycled before it is replaced, so observers must
                            // not keep drawing it after a new value arrives.
                            if (resultBitmap.getValue() != null) {
                                resultBitmap.getValue().recycle();
                            }
                        } catch (Throwable e) {

                        }
                        resultBitmap.setValue(bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void processPortrait(String portraitPath, Bitmap bgBitmap, ObservableEmitter emitter) {
        long initTime = System.currentTimeMillis();
        // initialized becomes true only when Init returns 0, so a failed init is tried again on
        // the next call.
        if (!initialized) {
            String path = HRPortraitMaskApi.copyModel(MyApp.instance, "SyroNixModels", "SyroNixModels");
            HRPortraitMaskApi.SetLogable(false);
            int initResult = HRPortraitMaskApi.Init(path, 0);
            Log.d("CombineViewModel", "Init used=" + (System.currentTimeMillis() - initTime));
            initialized = (initResult == 0);
        }
        HRPortraitInfo info;
        long processStart = System.currentTimeMillis();

        Bitmap sourceBitmap = ImgUtils.decodeBitmap(portraitPath);
        // imageSize is read from ImgUtils after decodeBitmap has run, and is then passed to
        // process.
        imageSize = ImgUtils.imageSize;

        HRPortraitMaskApi.SetParam(15, 185);

        info = HRPortraitMaskApi.process(sourceBitmap, imageSize, true);
        Log.d("CombineViewModel", "process_used=" + (System.currentTimeMillis() - processStart));
        // The foreground is copied into a mutable ARGB_8888 bitmap before info is released.
        Bitmap outBitmap = info.fgBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (bgBitmap != null) {
            int portraitHeight = outBitmap.getHeight();
            int bgHeight = bgBitmap.getHeight();
            // Example: a 2000px-tall portrait over a 1001px background gives 1001*4/5 = 800 in
            // integer math, so the scale is 0.4 and the portrait ends 800px tall, four fifths of
            // the background. A portrait no taller than the background is left as it is.
            if (portraitHeight > bgHeight) {
                float scale = (float) (bgHeight * 4 / 5) / portraitHeight;
                outBitmap = ImgUtils.scaleBitmap(outBitmap, scale);
            }
        }
        info.releaseInfo();
        emitter.onNext(outBitmap);
        emitter.onComplete();
    }

    /**
     * Always emits exactly one list: every item of the response's data list when code is 0,
     * otherwise an empty list.
     */
    public static ObservableSource extractTemplates(BaseBean bean) {
        List templates = new ArrayList<>();
        if (bean.getCode() == 0) {
            templates.addAll(bean.getDataBean().list);
        }
        return Observable.just(templates);
    }

    /**
     * Blocks the calling thread, because uncached templates download their thumbnails one by one.
     * The size cache is saved only when code is 0. The fragments of all pages load on threads of
     * their own and share the size cache, so one load runs at a time.
     */
    public ObservableSource loadTemplates(BaseBean bean) {
        synchronized (DataCacheManager.class) {
        // Reloading inside the lock lets this load see sizes saved by a load that finished
        // earlier.
        DataCacheManager.getInstance().loadChangeBgConfig();
        List<TemplateBean> templates = new ArrayList<>();
        if (bean.getCode() == 0) {
            for (Object item : bean.getDataBean().list) {
                // Each item is cast to TemplateBean; an item of any other type throws
                // ClassCastException and ends the load.
                TemplateBean pic = (TemplateBean) item;
                loadImageSize(pic);
                templates.add(pic);
            }
            DataCacheManager.getInstance().saveChangeBgConfig();
        }
        return Observable.just(templates);
        }
    }

    /**
     * A cached size for the id wins; otherwise the thumbnail is fetched synchronously. For
     * example, with a 1080px screen where 20dp is 60px, the width is 480. A 300x450 thumbnail has
     * ratio 1.5, so the height is 720.
     */
    public final void loadImageSize(TemplateBean pic) {
        TemplateWH whBean = null;
        DataCacheManager dataCacheManager = DataCacheManager.getInstance();
        String id = pic.getId();
        // After a reload from SharedPreferences the entries are JSONObjects; getObject converts them.
        if (dataCacheManager.changeBgConfig.get(id) != null) {
            whBean = dataCacheManager.changeBgConfig.getObject(id, TemplateWH.class);
        }
        // whBean stays null when the id has no entry, and the code falls through to the download.
        if (whBean != null) {
            pic.setImageHeight(whBean.getImageHeight());
            pic.setImageWidth(whBean.getImageWidth());
            return;
        }

        //requst from network
        Call call = null;
        byte[] buffer;
        float screenW = UIUtils.getScreenWidth(MyApp.instance);
        int imageWidth = (int) (screenW / 2) - UIUtils.dp2px(MyApp.instance, 20.0);
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(pic.getEffectThumbnail())
                .build();

        try {
            call = okHttpClient.newCall(request);
            // execute blocks until the response arrives. An IOException is printed and leaves the
            // template unsized, with nothing cached.
            buffer = call.execute().body().bytes();
            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            // Data that is not an image leaves the template unsized, as a failed download does.
            if (bitmap == null) {
                return;
            }
            // Height over width, applied to the fixed column width so the thumbnail keeps its
            // proportions.
            float imageRatio = (float) bitmap.getHeight() / bitmap.getWidth();
            int imageHeight = (int) (imageRatio * imageWidth);
            pic.setImageWidth(imageWidth);
            pic.setImageHeight(imageHeight);

            TemplateWH cachedWH = new TemplateWH();
            cachedWH.setImageWidth(imageWidth);
            cachedWH.setImageHeight(imageHeight);
            // Cached under the template id. It is written to storage only when loadTemplates later
            // calls saveChangeBgConfig.
            DataCacheManager.getInstance().changeBgConfig.put(pic.getId(), cachedWH);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
