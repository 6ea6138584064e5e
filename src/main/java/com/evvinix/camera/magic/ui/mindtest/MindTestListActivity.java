/*
 * Lists the mind tests of one category page by page, 12 per request, and opens a web view screen
 * when a test is tapped. initViews reads the intent extras and requests page 1. showData appends
 * each MindData from the view model to list, hands list to the adapter and keeps the reported
 * total. The load-more callback compares list size with total: it asks for the next page, or marks
 * the end. A Handler then updates the load-more footer. onCreate binds the views and sets a custom
 * action bar showing the title read by initViews.
 */
package com.evvinix.camera.magic.ui.mindtest;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.message.PushAgent;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel;
import com.evvinix.common.lib.MindConstant;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.bean.Mind.Content.MindData;
import com.evvinix.common.lib.bean.Mind.Content.MindListBean;
import com.evvinix.common.lib.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MindTestListActivity extends BaseActivity implements MindConstant {
    public static final String TAG = MindTestListActivity.class.getSimpleName();
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    public CommonViewModel viewModel;
    public MindListDetailItemAdapter adapter;
    /**
     * Holds every page loaded so far, in arrival order, and is what the adapter displays.
     */
    public List<MindListBean> list = new ArrayList<>();
    public int contentType = 2;
    public String title;
    public int categoryId;
    /**
     * Number of the last requested page. It starts at 1 and is raised before each further request.
     */
    public int page = 1;
    /**
     * Item count reported by the latest reply. It stays 0 until the first reply, so a load-more
     * before then takes the end branch.
     */
    public int total;

    @BindView(R.id.LinearLayout)
    public LinearLayout linearLayout;

    @BindView(R.id.category_bg_imgView)
    public ImageView categoryBgImgView;

    public ActionBar actionBar;

    /**
     * Once false it is never reset in this class, so no further page is requested for the life of
     * the activity.
     */
    public boolean hasMore = true;

    public boolean loading = false;

    @Override
    public void initViews() {
        // The extras are read first: initViews runs inside BaseActivity.onCreate, before this
        // class's onCreate body. When they are missing, the content type is 2 and the category is
        // 1; title may be null.
        contentType = getIntent().getIntExtra("mind_content_type", 2);
        categoryId = getIntent().getIntExtra("categoryid", 1);
        title = this.getIntent().getStringExtra("title");
        if (viewModel == null) {
            viewModel = new ViewModelProvider(MindTestListActivity.this).get(CommonViewModel.class);
            viewModel.mindData.observe(this, MindTestListActivity.this::showData);
        }
        viewModel.loadMindList(contentType, categoryId, page, 12);
    }

    @Override
    public void initData() {
        adapter = new MindListDetailItemAdapter(null);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            MindListBean mindAboutBean = (MindListBean) adapter1.getItemOrNull(position);
            if (mindAboutBean == null) return;
            Intent intent = new Intent(MindTestListActivity.this, MindTestWebViewActivity.class);
            intent.putExtra("title", mindAboutBean.getName());
            intent.putExtra("home_url", mindAboutBean.getHome_url());
            startActivity(intent);
            Log.d(TAG, "mindPopularItemAdapter.setOnItemClickListener, name = " + mindAboutBean.getName());
        });
        recyclerView.setAdapter(adapter);

        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: total 30 with 24 items held after pages 1 and 2 makes page 3 the next
                // request.
                if (list.size() < total) {
                    if (!hasMore || loading) {
                        return;
                    }
                    loading = true;
                    viewModel.loadMindList(contentType, categoryId, ++page, 12);
                    // The footer is told loading is complete right after the request, before that
                    // page arrives.
                    handler.sendEmptyMessage(2);
                } else {
                    hasMore = false;
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init();
        // The @BindView fields are set here, so linearLayout and the other bound views can be used
        // only after this call.
        ButterKnife.bind(this, getWindow().getDecorView());
        // The layout's parent must be a FrameLayout, or this cast throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        int statusHeight = (int) UIUtils.getStatusBarHeight(this);
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme has no actionBarSize, the height stays 0. The top margin then covers only
        // the status bar, for example 72 + 0 instead of 72 + 168 = 240 px.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        layoutParams.setMargins(0, statusHeight + actionBarHeight, 0, 0);
        ActionBar.LayoutParams barParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        LayoutInflater mInflater = LayoutInflater.from(this);
        // It is inflated with no parent, so its root loses its layout params; barParams gives it
        // full size and centered gravity.
        View mTitleView = mInflater.inflate(R.layout.mind_actionbar_layout, null);
        TextView titleView = mTitleView.findViewById(R.id.mind_actionbar_title);
        ImageView backImgView = mTitleView.findViewById(R.id.mind_back_img_view);
        backImgView.setOnClickListener(v -> finish());
        // The theme must provide a support action bar; a null here throws at the next line.
        actionBar = getSupportActionBar();
        actionBar.setCustomView(mTitleView, barParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(getDrawable(R.color.white));
        titleView.setText(title);
        actionBar.setElevation(0);
        PushAgent.getInstance(MindTestListActivity.this).onAppStart();
    }

    @Override
    public int getLayoutId() {
        return R.layout.mind_test_list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Messages that arrive after the activity starts closing are dropped, so the adapter's
            // footer is not touched.
            if (isFinishing() || isDestroyed()) return false;

            // 1: every item is loaded, 2: a further page was requested
            switch (msg.what) {
                case 1:
                    if (adapter.getLoadMoreModule().hasLoadMoreView()) {
                        // With false the footer stays visible in its no-more state rather than
                        // being hidden.
                        adapter.getLoadMoreModule().loadMoreEnd(false);
                    }
                    break;
                case 2:
                    if (adapter.getLoadMoreModule().hasLoadMoreView()) {
                        adapter.getLoadMoreModule().loadMoreComplete();
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run after this callback; it does nothing
            // here.
            return false;
        }
    });

    /**
     * Clears loading, so the load-more callback may request again, and records the latest total.
     * It appends the page and pushes the whole list to the adapter.
     */
    public void showData(MindData mindData) {
        loading = false;
        total = mindData.getTotal();
        list.addAll(list.size(), mindData.getList());
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        // Only content type 1 shows a category background image, loaded from the reply's bg_url;
        // any other type hides the view.
        if (contentType == 1) {
            categoryBgImgView.setVisibility(View.VISIBLE);
            Glide.with(MyApp.instance)
                    .load(mindData.getBg_url())
                    .placeholder(R.mipmap.default_location_image)
                    .into(categoryBgImgView);
        } else
            categoryBgImgView.setVisibility(View.GONE);
    }
}
