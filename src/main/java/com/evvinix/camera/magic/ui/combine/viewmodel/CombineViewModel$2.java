/*
 * Pushes each emitted category list into CombineViewModel.categories.
 */
package com.evvinix.camera.magic.ui.combine.viewmodel;

import com.evvinix.common.lib.bean.TempCategoryBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Publishes the template categories of a face to CombineViewModel.categories.
 */
public class CombineViewModel$2 implements Observer<List<TempCategoryBean>> {
    /**
     * The view model whose LiveData receives the lists.
     */
    public final CombineViewModel viewModel;

    public CombineViewModel$2(CombineViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(List<TempCategoryBean> categories) {
        // setValue must run on the main thread, so the stream feeding this observer has to deliver
        // there.
        viewModel.categories.setValue(categories);
    }

    @Override
    public void onError(Throwable e) {
        // Failures are only printed, and categories keeps its previous value.
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
