/*
 * Pushes each emitted template list into SwapFaceViewModel.templatesLiveData.
 */
package com.evvinix.camera.magic.ui.combine.viewmodel;

import com.evvinix.common.lib.bean.TemplateBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Publishes the face's templates to SwapFaceViewModel.templatesLiveData.
 */
public class SwapFaceViewModel$4 implements Observer<List<TemplateBean>> {
    /**
     * The view model that owns templatesLiveData.
     */
    public final SwapFaceViewModel viewModel;

    public SwapFaceViewModel$4(SwapFaceViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(List<TemplateBean> templates) {
        // Uses setValue, so this must be called on the main thread.
        viewModel.templatesLiveData.setValue(templates);
    }

    @Override
    public void onError(Throwable e) {
        // Errors are printed only, and the previous templates stay published.
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
