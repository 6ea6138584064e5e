/*
 * Shows wallpapers of one category as a grid of thumbnails, adds further pages as the user scrolls
 * near the end, and opens a detail screen on tap. onCreate reads column count, type and category
 * from the arguments. initViews builds the adapter over the shared wallPapers list and picks the
 * layout. lazyLoad creates the view model, subscribes dataObserver and asks for the first page.
 * Every page the view model publishes is appended to wallPapers and redrawn. The adapter must
 * exist before lazyLoad redraws or any page arrives, because both paths call it.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel;
import com.evvinix.camera.magic.ui.wallpaper.WallpaperActivity;
import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.base.GridItemDividerDecoration;
import com.evvinix.common.lib.bean.WallPaperBean;
import com.evvinix.common.lib.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class WallPaperListFragment extends BaseFragment implements OnLoadMoreListener, OnItemClickListener {
    public CommonViewModel viewModel;
    public int columnCount = 3;
    public RecyclerView recyclerView;
    public WallPaperListItemAdapter adapter;
    public GridLayoutManager layoutManager;
    /**
     * Set by the scroll listener when it requests a page, so further scroll events send no second
     * request while that one is pending.
     */
    public boolean loading;
    public String category;
    public int type = 0;

    /**
     * One list instance feeds the adapter, the load offset and the detail intent. It grows by
     * appending and is cleared only when lazyLoad first creates the view model.
     */
    public List<WallPaperBean> wallPapers = new ArrayList<>();

    public Observer<List<WallPaperBean>> dataObserver = new Observer<List<WallPaperBean>>() {
        @Override
        public void onChanged(List<WallPaperBean> wallPaperBeans) {
            // Inserting at index size() appends, so items from earlier pages keep their positions
            // and a tapped position still matches the list sent to the detail screen.
            wallPapers.addAll(wallPapers.size(), wallPaperBeans);
            adapter.notifyDataSetChanged();
            // Cleared when a page arrives (an empty one after a failed request), which reopens
            // the scroll trigger for the next load.
            loading = false;
        }
    };
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public WallPaperListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When arguments exist but lack a key, getInt gives 0. A missing "column-count"
            // therefore yields 0, which initViews treats as a single-column linear list.
            columnCount = getArguments().getInt("column-count");
            type = getArguments().getInt("type");
            category = getArguments().getString("category");
        }
    }

    @Override
    public void onDestroyView() {
        Log.d("TAG", "onDestroyView");
        // Drops Glide's in-memory image cache together with the view, so thumbnails shown later
        // are loaded again instead of served from memory.
        Glide.get(getContext()).clearMemory(); //清理内存
        super.onDestroyView();
    }

    @Override
    public void lazyLoad() {
        // Only the first call starts fresh and creates a model scoped to this fragment. Later
        // calls reuse it and the pages already held.
        if (viewModel == null) {
            wallPapers.clear();
            viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
            viewModel.wallpapers.observe(this, dataObserver);
        } else {
            viewModel.wallpapers.observe(this, dataObserver);
        }
        // An empty list means no page has come yet, so the request passes the item count, 0, as
        // the offset. Otherwise the kept items are only redrawn.
        if (wallPapers.size() == 0) {
            viewModel.loadWallpapers(category, wallPapers.size());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_picture_list;
    }

    @Override
    public void initViews(View view) {
        adapter = new WallPaperListItemAdapter(wallPapers, 3);
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list);
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

        } else {
            layoutManager = new GridLayoutManager(context, columnCount);
            recyclerView.setLayoutManager(layoutManager);
            GridItemDividerDecoration.Builder builder = new GridItemDividerDecoration.Builder(MyApp.instance);
            // The 5 dp gaps between cells match the 5 dp the item adapter subtracts from each
            // column width.
            builder.horizontalSpan = UIUtils.dip2px(MyApp.instance, 5.0);
            builder.verticalSpan = UIUtils.dip2px(MyApp.instance, 5.0);
            builder.setColorResource(R.color.white);
            builder.showLastLine = false;
            GridItemDividerDecoration decoration = builder.build();
            recyclerView.addItemDecoration(decoration);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {//添加滚动监听
                                                 @Override
                                                 public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                                     super.onScrolled(recyclerView, dx, dy);
                                                     int totalItemCount = layoutManager.getItemCount();
                                                     int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                                                     // Example: with 30 items, 30 - 3 = 27, so a load
                                                     // starts only when position 28 or 29 is fully
                                                     // visible. A list of 3 items or fewer never starts
                                                     // one.
                                                     if (totalItemCount > 3 && lastVisibleItem > totalItemCount - 3) {
                                                         if (loading) {
                                                             return;
                                                         }
                                                         Log.d("initView", "loading");
                                                         loading = true;
                                                         viewModel.loadWallpapers(category, wallPapers.size());
                                                     }
                                                 }
                                             }
            );
        }
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            Intent intent = new Intent(getActivity(), WallpaperActivity.class);
            intent.putExtra("category", category);
            intent.putExtra("type", type);
            // The whole list and the tapped position go to the detail screen so it can move
            // between wallpapers. The cast holds because wallPapers is created as an ArrayList.
            intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) wallPapers);
            intent.putExtra("position", position);
            startActivity(intent);
        });
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {

    }
}
