package com.evvinix.camera.magic.ui.combine.viewmodel;

import android.widget.Toast;

import com.evvinix.common.lib.utils.CommonUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives the user's face found by loadFace. Without a face, the loading ends and a toast says so.
 */
public class SwapFaceViewModel$1 implements Observer<Object> {
    public final SwapFaceViewModel viewModel;

    public SwapFaceViewModel$1(SwapFaceViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object faceInfo) {
    }

    @Override
    public void onError(Throwable e) {
        viewModel.loadProgressBar.setValue(false);
        Toast.makeText(CommonUtils.getApplication(), "未能检测到人像", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onComplete() {
    }
}
