/*
 * Shows wallpaper categories as tabs over a ViewPager, one WallPaperListFragment page per
 * category. lazyLoad makes the view model, observes its category list and, while no pages exist,
 * requests categories from the server with the view model's subscriber. When the categories
 * arrive, onCategoriesLoaded builds the pages and tab titles once and wires the indicator to the
 * pager. initViews must have run first, since that is where the pager adapter is made.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;

import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.R;
import com.evvinix.scamera.qualetra.adapter.MainFragmentPagerAdapter;
import com.evvinix.camera.magic.adapter.MainTabNavigator;
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel;
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel$2;
import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.base.ViewPagerFixed;
import com.evvinix.common.lib.bean.CategoryBean;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.common.lib.utils.CommonUtils;

import shared.text.format.helper.AnalyticsParams;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 壁纸列表fragment
 */
public class TabFragment extends BaseFragment implements MainTabNavigator.OnTabItemClickListener{
	@BindView(R.id.main_magic_indicator)
	public MagicIndicator mMainMagicIndicator;
	@BindView(R.id.content_viewpager)
	public ViewPagerFixed mContentViewPager;
	public MainFragmentPagerAdapter pagerAdapter;
	/**
	 * Handed to the pager adapter in initViews; onCategoriesLoaded fills it and then notifies the
	 * adapter.
	 */
	public List<Fragment> fragments = new ArrayList<>(2);

	/**
	 * Read by the tab navigator for labels and by onTabItemClick for analytics.
	 */
	public ArrayList<String> titles = new ArrayList<>();
	public CommonViewModel viewModel;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_tab;
	}

	@Override
	public void initViews(View view) {
        if (mContentViewPager != null) {
            mContentViewPager.setEnableScroll(true);
        }
		// The child fragment manager is used because the pages are fragments nested in this one.
		pagerAdapter = new MainFragmentPagerAdapter(getChildFragmentManager(), fragments);

        mContentViewPager.setAdapter(pagerAdapter);

	}

	@Override
	public void onTabItemClick(int position) {
		if (mContentViewPager != null) {
			// false switches the page at once, with no scroll animation.
			mContentViewPager.setCurrentItem(position, false);
		}
		// Position 0 is not logged; other positions must be below the size of titles.
		if(position>0) {
			HashMap<String,String> map = AnalyticsParams.newParamsMap();
			map.put("categoryTitle",titles.get(position));
			MobclickAgent.onEvent(CommonUtils.getApplication(),"eID_enter_wallpaper_list",map);
		}

	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public void lazyLoad() {
		//去服务器加载数据
		if (viewModel == null) {
			// Created only once; the observer is tied to this fragment's lifecycle and calls
			// onCategoriesLoaded with each new value.
			viewModel = new ViewModelProvider(this).get(CommonViewModel.class);

			viewModel.categories.observe(this, this::onCategoriesLoaded);
		}

		//仅第一次启动初始化一次
		if (fragments.size() == 0) {
			RetrofitFactory factory = RetrofitFactory.getInstance();
			// The request body is the base params as JSON. Network work and extractBeanList run on
			// the io scheduler, and the subscriber gets the list on the main thread. Any later
			// lazyLoad before pages exist sends another request.
			RetrofitFactory.apiService.getCategories(factory.createJsonBody(factory.buildBaseParams().toString()))
					.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(Schedulers.io())
					.flatMap(CommonViewModel::extractBeanList).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new CommonViewModel$2(viewModel));
		}
	}

	public void onCategoriesLoaded(List<CategoryBean> data){
		// Pages are made only once, on the first non-empty delivery; later deliveries add none.
		if(fragments.size()<=0) {
			for (CategoryBean categoryBean : data) {
				String category = categoryBean.getCategory();
				Fragment fragment = new WallPaperListFragment();
				Bundle bundle = new Bundle();
				// Every page gets three columns, type 1 and its own category value.
				bundle.putInt("column-count", 3);
				bundle.putInt("type",1);
				bundle.putString("category", category);
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}
		}
		// Titles and the navigator are set up only once, in category order, so tab index i matches
		// page i.
		if(titles.size()<=0) {
			for (CategoryBean categoryBean : data) {

				titles.add(categoryBean.getTitle());
			}
			CommonNavigator commonNavigator = new CommonNavigator(getContext());
			commonNavigator.setAdapter(new TabFragment$1(this));
			commonNavigator.setAdjustMode(true);
			mMainMagicIndicator.setNavigator(commonNavigator);
			// Ties the indicator to the pager, so swiping pages moves the indicator.
			ViewPagerHelper.bind(mMainMagicIndicator, mContentViewPager);
		}
		// Runs on every delivery, even when nothing above changed.
		pagerAdapter.notifyDataSetChanged();
	}
}
