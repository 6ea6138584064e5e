/*
 * Receives one batch of templates for a category. onNext stores the full list in DataCacheManager.
 * If the list has any items, it publishes the entries for categoryId through the view model's
 * templates LiveData, then advances page.
 */
package com.evvinix.camera.magic.ui.combine.viewmodel;

import androidx.annotation.NonNull;

import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.manager.DataCacheManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class CombineViewModel$3 implements Observer<List<TemplateBean>> {
    public final CombineViewModel viewModel;
    public final String categoryId;

    public CombineViewModel$3(CombineViewModel viewModel, String categoryId) {
        this.viewModel = viewModel;
        this.categoryId = categoryId;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(@NonNull List<TemplateBean> templates) {
        DataCacheManager.getInstance().templates = templates;
        if (templates.size() > 0) {
            // setValue must run on the main thread, so this observer needs main-thread delivery.
            this.viewModel.templates.setValue(DataCacheManager.getInstance().getTemplatesByCategory(this.categoryId));
        }

        // page advances after every delivered list, even an empty one. An error only prints and
        // leaves page unchanged.
        ++this.viewModel.page;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
