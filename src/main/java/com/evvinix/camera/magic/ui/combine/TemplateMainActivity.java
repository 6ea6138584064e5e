/*
 * Shows background templates for one face as swipeable tabs, one TemplateFragment per category.
 * initData reads the title, faceId, type and url extras, sets up the header and attaches a pager
 * adapter over the fragments list. initViews creates the CombineViewModel once and starts the
 * category request. Lists published on the view model's categories LiveData reach
 * onCategoriesLoaded, which builds the fragments and the tab indicator and refreshes the adapter.
 * Tab taps come back through onTabItemClick to switch pages.
 */
package com.evvinix.camera.magic.ui.combine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.R;
import com.evvinix.scamera.qualetra.adapter.MainFragmentPagerAdapter;
import com.evvinix.camera.magic.adapter.MainTabNavigator;
import com.evvinix.camera.magic.ui.combine.viewmodel.CombineViewModel;
import com.evvinix.camera.magic.ui.combine.viewmodel.CombineViewModel$2;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.base.ViewPagerFixed;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.common.lib.utils.CommonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class TemplateMainActivity extends BaseActivity implements MainTabNavigator.OnTabItemClickListener {

    @BindView(R.id.mMainMagicIndicator)
    public MagicIndicator mMainMagicIndicator;
    @BindView(R.id.mContentViewPager)
    public ViewPagerFixed mContentViewPager;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.ll_tab)
    public LinearLayout linearLayout;

    public List<Fragment> fragments = new ArrayList<>();
    public MainFragmentPagerAdapter pagerAdapter;
    public String title;
    public String faceId;
    public int type;
    public CombineViewModel viewModel;

    @Override
    public int getLayoutId() {
        // Its own layout: fragment_tab's other users bind other ids for the same views.
        return R.layout.combine_template_tab;
    }

    @Override
    public void initViews() {
        // The view model and its observer are set up only once, so running initViews again sends a
        // new request without adding a second observer.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(CombineViewModel.class);
            // onCategoriesLoaded runs on the main thread whenever categories changes. The request
            // below sends faceId, so initData must already have read the extras. Its response is
            // unwrapped by extractTemplates on a new thread, giving an empty list when code is not
            // 0, and reaches the subscriber on the main thread.
            viewModel.categories.observe(this, this::onCategoriesLoaded);
        }
        // load the template categories for this face
        RetrofitFactory.getInstance().fetchTemplateCategories(faceId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .<List<TempCategoryBean>>flatMap(CombineViewModel::extractTemplates)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CombineViewModel$2(viewModel));
    }

    @Override
    public void initData() {
        linearLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        // Converts 28dp to pixels, rounded to nearest: at density 3.0 this is 84 + 0.5 = 84.5,
        // truncated to 84. The layout params object is changed in place.
        lp.topMargin = (int) (28 * getResources().getDisplayMetrics().density + 0.5F);
        mContentViewPager.setEnableScroll(true);

        title = getIntent().getStringExtra("title");
        faceId = getIntent().getStringExtra("faceId");
        // type is 0 when the extra is absent; only 6 changes the header below.
        type = getIntent().getIntExtra("type", 0);

        // When type is 6 a fixed prompt replaces the title extra.
        tvTitle.setText(type == 6 ? "请选择一个背景模板" : title);

        // The adapter gets the fragments list while it is still empty; onCategoriesLoaded fills it
        // and then calls notifyDataSetChanged.
        pagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mContentViewPager.setAdapter(pagerAdapter);

        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // For request 2 only an OK result is handled; OK without data shows a long toast.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        data.getStringArrayListExtra("selectItems");
                    } else {
                        Toast.makeText(this, "视频异常", Toast.LENGTH_LONG).show();
                    }

                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> map = new HashMap<>();
        // Reports an analytics event with an empty parameter map each time the activity is
        // created.
        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_enter_change_bg", map);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees Glide's in-memory image cache when the screen closes.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTabItemClick(int index) {
        // Jumps straight to the tapped page without the smooth-scroll animation. The null check
        // covers a call made before the views are bound.
        if (mContentViewPager != null) {
            mContentViewPager.setCurrentItem(index, false);
        }
    }

    /**
     * Needs initData to have created pagerAdapter first. Each category adds one fragment that
     * carries the title, faceId, its category key and the url extra as path. Titles are collected
     * in the same order, so tab i shows fragment i. An empty list adds no fragments and no tabs.
     */
    public void onCategoriesLoaded(List<TempCategoryBean> categories) {
        for (TempCategoryBean category : categories) {
            Fragment contentFragment = new TemplateFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("faceId", faceId);
            bundle.putString("category", category.getCategory());
            bundle.putString("path", getIntent().getStringExtra("url"));
            contentFragment.setArguments(bundle);
            fragments.add(contentFragment);
        }

        List<String> tempCategoryTitles = new ArrayList<>();
        for (TempCategoryBean category : categories) {
            tempCategoryTitles.add(category.getTitle());
        }

        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(new MainTabNavigator(mContentViewPager, this, tempCategoryTitles));
        // Adjust mode spreads the tabs across the indicator's width.
        navigator.setAdjustMode(true);
        mMainMagicIndicator.setNavigator(navigator);
        // Binding keeps the indicator in step with page swipes; taps on tabs go the other way,
        // through onTabItemClick.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(mMainMagicIndicator, mContentViewPager);
        pagerAdapter.notifyDataSetChanged();
    }
}
