/*
 * An observer that first stores the full template list in the DataCacheManager singleton. It then
 * publishes to the view model only the templates that the cache returns for the category given at
 * construction.
 */
package com.evvinix.scamera.qualetra;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.manager.DataCacheManager;

import java.util.List;

/**
 * Caches the loaded templates and publishes those of one category (as CombineViewModel$3 does).
 */
public class CommonViewModel$4 implements Observer<List<TemplateBean>> {
    public final CommonViewModel viewModel;
    public final String category;

    public CommonViewModel$4(CommonViewModel viewModel, String category) {
        this.viewModel = viewModel;
        this.category = category;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(List<TemplateBean> templates) {
        // The cache is replaced even by an empty list, so an empty result clears templates cached
        // by an earlier load.
        DataCacheManager.getInstance().templates = templates;
        // An empty result leaves the templates LiveData unchanged instead of publishing an empty
        // category.
        if (templates.size() > 0) {
            // setValue here must also run on the main thread.
            viewModel.templates.setValue(DataCacheManager.getInstance().getTemplatesByCategory(category));
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
