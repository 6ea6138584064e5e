package com.evvinix.camera.magic.ui.viewmodel;

import com.evvinix.common.lib.bean.MainBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Receives the home rows built by buildMainList. Both the rows and an error end the request
 * (status 2), so that the home tab may ask again.
 */
public class CommonViewModel$5 implements Observer<Object> {
    public final CommonViewModel viewModel;

    public CommonViewModel$5(CommonViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object o) {
        viewModel.mainBeans.setValue((List<MainBean>) o);
        viewModel.status.setValue(2);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        viewModel.status.setValue(2);
    }

    @Override
    public void onComplete() {
    }
}
