/*
 * Pushes each emitted category list into SwapFaceViewModel.titleLiveData.
 */
package com.evvinix.camera.magic.ui.combine.viewmodel;

import com.evvinix.common.lib.bean.TempCategoryBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Publishes the template categories (the title strip) to SwapFaceViewModel.titleLiveData.
 */
public class SwapFaceViewModel$3 implements Observer<List<TempCategoryBean>> {
    /**
     * Target view model for the category lists.
     */
    public final SwapFaceViewModel viewModel;

    public SwapFaceViewModel$3(SwapFaceViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(List<TempCategoryBean> categories) {
        // LiveData.setValue asserts the main thread, so this observer must be subscribed with
        // main-thread delivery.
        viewModel.titleLiveData.setValue(categories);
    }

    @Override
    public void onError(Throwable e) {
        // An error leaves titleLiveData unchanged, so its observers are not notified.
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
