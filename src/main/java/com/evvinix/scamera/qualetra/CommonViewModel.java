package com.evvinix.scamera.qualetra;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evvinix.common.lib.bean.BaseBean;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.retorfit.RetrofitFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Templates and template categories of the scamera screens (video templates, face cameras).
 */
public class CommonViewModel extends ViewModel {

    public MutableLiveData<List<TemplateBean>> templates = new MutableLiveData<>();
    public MutableLiveData<List<TempCategoryBean>> categories = new MutableLiveData<>();

    /**
     * Fetches the templates of a face (and category, if given) and posts them to templates.
     */
    public void loadTemplates(String faceId, String category, String title) {
        RetrofitFactory.getInstance().fetchTemplates(faceId, category)
                .subscribeOn(Schedulers.io())
                .flatMap(bean -> toTemplateList((BaseBean) bean))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> templates.setValue((List<TemplateBean>) list), e -> ((Throwable) e).printStackTrace());
    }

    /**
     * The animal-face camera's template strip: the same request as loadTemplates.
     */
    public void loadTemplateList(String faceId, String category, String title) {
        loadTemplates(faceId, category, title);
    }

    /**
     * Code 0 gives the bean's list (the categories); any other code an empty list.
     */
    public static <T> ObservableSource<List<T>> parseCategories(BaseBean<T> bean) {
        List<T> list = new ArrayList<>();
        if (bean.getCode() == 0 && bean.getDataBean() != null && bean.getDataBean().list != null) {
            list.addAll(bean.getDataBean().list);
        }
        return Observable.just(list);
    }

    /**
     * Code 0 gives the template list; any other code an empty list.
     */
    public static ObservableSource<List<TemplateBean>> toTemplateList(BaseBean bean) {
        return parseCategories(bean);
    }
}
