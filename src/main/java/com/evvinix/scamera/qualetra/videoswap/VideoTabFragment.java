/*
 * Builds a paged screen of video template categories. lazyLoad asks the template API for
 * categories, adding the faceId argument as a filter when present. onCategoriesLoaded turns each
 * returned category into a VideoTemplateFragment page with a matching title in a MagicIndicator
 * tab bar. initViews must have run before categories arrive, since onCategoriesLoaded uses the
 * pager, adapter and indicator it binds. The fragments list is the page source given to the
 * adapter, and notifyDataSetChanged runs once pages have been added.
 */
package com.evvinix.scamera.qualetra.videoswap;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.base.ViewPagerFixed;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.scamera.R;
import com.evvinix.scamera.qualetra.CommonViewModel;
import com.evvinix.scamera.qualetra.CommonViewModel$3;
import com.evvinix.scamera.qualetra.adapter.MainFragmentPagerAdapter;
import com.evvinix.scamera.qualetra.adapter.MainTabNavigator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoTabFragment extends BaseFragment implements MainTabNavigator.OnTabItemClickListener {

    public String faceId;
    public ViewPagerFixed viewPager;
    public MagicIndicator magicIndicator;
    public MainFragmentPagerAdapter pagerAdapter;
    /**
     * Pages in category order. onCategoriesLoaded appends to this list and never clears it, so
     * each delivery adds another full set.
     */
    public List<Fragment> fragments = new ArrayList<>(2);

    public View titleLayout;
    public ImageView backButton;
    public TextView titleView;

    public VideoTabFragment() {
        new ArrayList<>();
    }

    @Override
    public void onTabItemClick(final int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab;
    }

    @Override
    public void lazyLoad() {

        // The view model and its observer are created once, so repeated lazy loads do not stack
        // observers, but each call still sends a new request.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
            viewModel.categories.observe(this, this::onCategoriesLoaded);
        }

        if (getArguments() != null) {
            faceId = getArguments().getString("faceId");
        }
        RetrofitFactory factory = RetrofitFactory.getInstance();
        JSONObject params = factory.buildBaseParams();
        // faceId goes into the request only when non-empty. A JSON failure is printed and the
        // request is sent without it.
        if (!TextUtils.isEmpty(faceId)) {
            try {
                params.put("faceId", faceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The request runs on an io thread and is parsed by CommonViewModel::parseCategories on a
        // new thread. The result is delivered on the main thread to a CommonViewModel$3 built on
        // viewModel.
        RetrofitFactory.apiService.getTemplateCategories(factory.createJsonBody(params.toString()))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(Schedulers.newThread())
                .flatMap(CommonViewModel::parseCategories).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonViewModel$3(viewModel));


    }

    @Override
    public void initViews(View view) {
        viewPager = view.findViewById(R.id.vp_content);
        magicIndicator = view.findViewById(R.id.mi_main_tab);

        titleLayout = view.findViewById(R.id.title_layout);
        backButton = view.findViewById(R.id.iv_back);
        titleView = view.findViewById(R.id.title);


        // Shows the title bar, and the pager below allows swiping.
        titleLayout.setVisibility(View.VISIBLE);

        if (viewPager != null) {
            viewPager.setEnableScroll(true);
        }

        //创建PagerAdapter
        pagerAdapter = new MainFragmentPagerAdapter(getChildFragmentManager(), fragments);
        // The adapter gets the fragments list before any page exists, and pages appear once
        // onCategoriesLoaded adds to it and notifies.
        viewPager.setAdapter(pagerAdapter);

        titleView.setText(R.string.select_video_temp);
        // Back finishes the host activity rather than popping this fragment.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出当前Activity
                getActivity().finish();
            }
        });
    }

    public CommonViewModel viewModel;

    public void onCategoriesLoaded(List<TempCategoryBean> categories) {
        // faceId is read from the arguments again here, so the pages get it whether or not
        // lazyLoad ran first.
        if (getArguments() != null) {
            faceId = getArguments().getString("faceId");
        }

        // Each page gets an empty title, the faceId (which may be null) and its category key.
        // Titles come from the same categories in the same order, so tab i matches page i.
        for (TempCategoryBean tempCategoryBean : categories) {
            Fragment tabChildFragment = new VideoTemplateFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", "");
            bundle.putString("faceId", faceId);
            bundle.putString("category", tempCategoryBean.getCategory());
            tabChildFragment.setArguments(bundle);
            fragments.add(tabChildFragment);
        }

            /*与ViewPager互相关联*/
        List<String> titles = new ArrayList<>();
        for (TempCategoryBean categoryBean : categories) {
            titles.add(categoryBean.getTitle());
        }

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The indicator line spans the width of the title text, in the same colour as the
                // selected title.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(getResources().getColor(R.color.color_1296DB));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.color_1296DB));
                colorTransitionPagerTitleView.setText(titles.get(index));
                // Tapping a title moves the pager with its default scroll, and ViewPagerHelper
                // keeps the indicator in step with swipes.
                colorTransitionPagerTitleView.setOnClickListener(v -> {
                    viewPager.setCurrentItem(index);
                });
                return colorTransitionPagerTitleView;
            }
        });
        // Adjust mode spreads the titles across the bar's width instead of letting them scroll.
        commonNavigator.setAdjustMode(true);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // The notify comes after the pages are added, so the pager rebuilds from the updated list.
        pagerAdapter.notifyDataSetChanged();
    }


}
