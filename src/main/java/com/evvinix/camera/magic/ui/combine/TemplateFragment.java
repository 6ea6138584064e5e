/*
 * Shows one category's templates in a two-column staggered grid and opens CombineActivity with the
 * tapped template's details. lazyLoad fills the shared list templates through the view model's
 * templates LiveData, whose observer replaces the list and redraws the grid. It takes the category
 * from the cache when the cache has entries, and otherwise requests it from the server. The face
 * id, category, title and path come from the arguments read in onCreate, and both the request and
 * the opened activity use them.
 */
package com.evvinix.camera.magic.ui.combine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.combine.viewmodel.CombineViewModel;
import com.evvinix.camera.magic.ui.combine.viewmodel.CombineViewModel$3;
import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.bean.BaseBean;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.retorfit.RetrofitFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TemplateFragment extends BaseFragment implements
        OnLoadMoreListener,
        OnItemClickListener {

    public RecyclerView recyclerView;
    public TemplateListItemAdapter adapter;
    public CombineViewModel viewModel;
    /**
     * The same list object is given to the adapter in initViews. The observer in lazyLoad changes
     * it in place rather than replacing it, so the adapter sees new items after
     * notifyDataSetChanged.
     */
    public List<TemplateBean> templates = new ArrayList<>();
    public String title;
    public String faceId;
    public String category;
    public String path;

    public TextView loadingView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_picture_list;  //template list
    }

    @Override
    public void lazyLoad() {
        // lazyLoad may run more than once; the view model is created only on the first call.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(CombineViewModel.class);
        }
        // The hasObservers check stops repeated lazyLoad calls from stacking observers, each of
        // which would redraw on every emission.
        if (!viewModel.templates.hasObservers()) {
            viewModel.templates.observe(this, categoryTemplates -> {
                if (loadingView != null) loadingView.setVisibility(View.GONE);
                // Each emission is the category's whole list and replaces the shown one, so a
                // second request started before the first answered adds no duplicates.
                templates.clear();
                templates.addAll(templates.size(), categoryTemplates);
                adapter.notifyDataSetChanged();
            });
        }
        // An empty list means nothing has loaded yet. A filled list is kept and only redrawn one
        // second later on the shared handler.
        if (templates.size() == 0) {
            // loadingView is assigned in initViews, so the null checks cover a call made while it
            // is still unset.
            if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
            // 优先使用缓存的模板，没有再请求接口
            List<TemplateBean> cached = DataCacheManager.getInstance().getTemplatesByCategory(category);
            if (cached != null && cached.size() > 0) {
                // LiveData.setValue must be called on the main thread, so this branch requires
                // lazyLoad to run there.
                viewModel.templates.setValue(cached);
            } else {
                // loadTemplates unpacks the response on a new thread, and the result goes to a
                // subscriber built with the view model and this category.
                RetrofitFactory.getInstance().fetchTemplates(faceId, category)
                        .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .observeOn(Schedulers.newThread())
                        .flatMap(bean -> viewModel.loadTemplates((BaseBean) bean))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CombineViewModel$3(viewModel, category));
            }
        } else {
            HandlerManager.getInstance().handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            faceId = getArguments().getString("faceId");
            category = getArguments().getString("category");
            path = getArguments().getString("path");
        }
    }

    @Override
    public void initViews(View view) {
        adapter = new TemplateListItemAdapter(templates);
        recyclerView  = view.findViewById(R.id.list);
        // GAP_HANDLING_NONE stops the layout manager from moving items between the two columns to
        // fill gaps.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((adapter, view1, position) -> { //模板点击跳转activity
            // Reads from templates, the list the adapter shows, so the position matches the tapped
            // cell.
            TemplateBean item = templates.get(position);
            Intent intent = new Intent(getActivity(), CombineActivity.class);

            intent.putExtra("category",item.getCategory());
            intent.putExtra("effect_url", item.getEffectUrl());
            intent.putExtra("url", item.getUrl());
            intent.putExtra("temp_id", item.getId());
            intent.putExtra("costType", item.getCostType());
            intent.putExtra("path", path);
            intent.putExtra("title", title);
            intent.putExtra("faceId",faceId);
            startActivity(intent);
        });

        loadingView = view.findViewById(R.id.tv_data_loading);
    }


    @Override
    public void onLoadMore() {

    }

    /**
     * Taps are handled by the listener set in initViews, and this interface method does nothing.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {}

}
