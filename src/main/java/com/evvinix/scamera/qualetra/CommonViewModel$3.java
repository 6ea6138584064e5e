/*
 * An RxJava observer tied to one CommonViewModel. Each list it receives replaces the value of the
 * model's categories LiveData. A failed load is only printed, so the previous categories stay in
 * place.
 */
package com.evvinix.scamera.qualetra;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.evvinix.common.lib.bean.TempCategoryBean;

import java.util.List;

/**
 * Publishes the loaded template categories to the view model.
 */
public class CommonViewModel$3 implements Observer<List<TempCategoryBean>> {
    public final CommonViewModel viewModel;

    public CommonViewModel$3(CommonViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * The Disposable is not kept, so this observer cannot cancel the request itself.
     */
    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(List<TempCategoryBean> categories) {
        // LiveData.setValue must be called on the main thread, so the stream that feeds this
        // observer has to deliver there.
        viewModel.categories.setValue(categories);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
