/*
 * Supplies the tab titles and the underline indicator for the fragment's MagicIndicator. The tab
 * count and each label are read from the fragment's titles list, so it must be filled before the
 * navigator asks. Tapping a tab moves the fragment's ViewPager to that index.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.content.Context;
import android.graphics.Color;

import com.evvinix.camera.magic.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class TabFragment$1 extends CommonNavigatorAdapter {
	public final TabFragment fragment;

	public TabFragment$1(TabFragment fragment){
		this.fragment=fragment;
	}

	@Override
	public int getCount() {
		// Read on each call, so the count follows the current size of titles.
		return fragment.titles.size();
	}

	@Override
	public IPagerTitleView getTitleView(Context context, final int index) {
		ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
		colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
		// The title blends from black to this color as its page becomes selected; the indicator
		// below uses the same color.
		colorTransitionPagerTitleView.setSelectedColor(fragment.getResources().getColor(R.color.color_1296DB));
		colorTransitionPagerTitleView.setText(fragment.titles.get(index));
		// The index is captured per title, so each tab opens its own page.
		colorTransitionPagerTitleView.setOnClickListener(view -> fragment.mContentViewPager.setCurrentItem(index));
		return colorTransitionPagerTitleView;
	}

	@Override
	public IPagerIndicator getIndicator(Context context) {
		LinePagerIndicator indicator = new LinePagerIndicator(context);
		// The line is only as wide as the title's content, not the whole tab.
		indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
		indicator.setColors(   fragment.getResources().getColor(R.color.color_1296DB));
		return indicator;
	}
}
