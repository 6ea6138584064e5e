package com.evvinix.camera.magic.ui.combine.viewmodel;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evvinix.camera.magic.MyApp;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.common.lib.utils.PlusFaceModelUtil;
import com.syronix.android.FaceDetectApi;
import com.syronix.android.faceswap.FaceSwapper;
import com.syronix.android.faceswap.SwapCallback;
import com.syronix.android.util.FaceInfo;

import io.reactivex.ObservableEmitter;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Photo face swap: holds the user's photo and face, the template categories and templates, and
 * swaps the user's face onto each downloaded template. (No anonymous classes here: the names
 * SwapFaceViewModel$1, $3 and $4 are taken by stand-alone classes.)
 */
public class SwapFaceViewModel extends ViewModel implements SwapCallback {
    public MutableLiveData<List<TempCategoryBean>> titleLiveData = new MutableLiveData<>();
    public MutableLiveData<Bitmap> mutableBitmap = new MutableLiveData<>();
    public MutableLiveData<List<TemplateBean>> templatesLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> loadProgressBar = new MutableLiveData<>();
    /** The template the running swap belongs to. */
    public String templateId;
    public Bitmap userBitmap;
    public FaceInfo faceInfo;
    /** Released once loadFace has finished, with or without a face. */
    public final CountDownLatch faceLoaded = new CountDownLatch(1);

    /**
     * Runs on an io thread: decodes the user's photo, finds the face closest to the centre and gives
     * it to FaceSwapper as the source face. No face ends the stream with an error.
     */
    public void loadFace(String path, ObservableEmitter emitter) {
        Bitmap bitmap = ImgUtils.decodeBitmap(path);
        FaceDetectApi.faceDetectInit(PlusFaceModelUtil.getModelPath(MyApp.instance), 5);
        FaceInfo[] faces = bitmap == null ? null : FaceDetectApi.faceDetectBitmap(bitmap, 4, 0);
        if (faces == null || faces.length == 0) {
            faceLoaded.countDown();
            emitter.onError(new IllegalStateException("no face"));
            return;
        }
        FaceSwapper swapper = FaceSwapper.getInstance();
        swapper.init();
        FaceInfo face = swapper.findClosestFace(faces, bitmap, 0.5f, 0.5f);
        swapper.setFaceInfo(face, bitmap);
        userBitmap = bitmap;
        faceInfo = face;
        faceLoaded.countDown();
        emitter.onNext(face);
        emitter.onComplete();
    }

    /**
     * Called on a worker thread: swaps the user's face onto the template picture fg, whose face is
     * given by landmark. The result (or null on failure) is posted to mutableBitmap, which always
     * reaches the activity so that it can release its wait.
     */
    public void swapFace(Bitmap fg, float[] landmark) {
        try {
            faceLoaded.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (userBitmap == null || fg == null || landmark == null) {
            onError(FaceSwapper.ERROR_INPUT_NULL);
            return;
        }
        FaceSwapper swapper = FaceSwapper.getInstance();
        try {
            swapper.swapFaces(fg, userBitmap, landmark, swapper.smoothness, this);
        } catch (RuntimeException e) {
            e.printStackTrace();
            onError(FaceSwapper.ERROR_INPUT_NULL);
        }
    }

    @Override
    public void onResult(Bitmap bitmap) {
        mutableBitmap.postValue(bitmap);
        loadProgressBar.postValue(true);
    }

    @Override
    public void onError(int code) {
        mutableBitmap.postValue(null);
        loadProgressBar.postValue(false);
    }
}
