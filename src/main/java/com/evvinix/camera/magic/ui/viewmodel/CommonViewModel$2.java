/*
 * Casts each emitted value to a category list and publishes it to CommonViewModel.categories.
 */
package com.evvinix.camera.magic.ui.viewmodel;

import com.evvinix.common.lib.bean.CategoryBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Receives the wallpaper categories extracted by extractBeanList.
 */
public class CommonViewModel$2 implements Observer<Object> {
    public final CommonViewModel viewModel;

    public CommonViewModel$2(CommonViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object o) {
        // The cast is unchecked. A non-List throws here, while a list of another element type
        // fails only when an observer reads it.
        viewModel.categories.setValue((List<CategoryBean>) o);
    }

    @Override
    public void onError(Throwable e) {
        // The error is only printed, and categories keeps its last value.
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
