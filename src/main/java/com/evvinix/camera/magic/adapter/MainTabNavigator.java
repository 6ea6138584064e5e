/*
 * Builds the tab titles and indicator for a MagicIndicator tab bar in one of two modes, chosen by
 * whether a ViewPager was passed in. In icon mode each tab inflates main_tab_item and swaps its
 * icon and text colour in the select and deselect callbacks, with no indicator line. In text mode
 * each tab is a colour-changing text title with a blue line indicator underneath. In both modes a
 * click only reports the tab index to the listener; switching the page is left to the listener.
 */
package com.evvinix.camera.magic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evvinix.camera.magic.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import java.util.List;

public class MainTabNavigator extends CommonNavigatorAdapter {

    public String[] titles;
    /**
     * Both icon tables hold four entries and are indexed by tab position, so in icon mode more
     * than four titles makes getTitleView throw ArrayIndexOutOfBoundsException.
     */
    public static final int[] tabIcons = {R.mipmap.ic_tab_1,R.mipmap.ic_tab_2,R.mipmap.ic_tab_3,R.mipmap.ic_tab_4};
    public static final int[] selectedTabIcons = {R.mipmap.ic_tab_selected_1,R.mipmap.ic_tab_selected_2,R.mipmap.ic_tab_selected_3,R.mipmap.ic_tab_selected_4};
    public OnTabItemClickListener clickListener;
    /**
     * Set by the text-tab constructor: tabs are then plain titles over a line indicator, with no
     * icons, so any number of titles works.
     */
    public ViewPager viewPager;

    /**
     * viewPager stays null here, which puts the navigator in icon mode.
     */
    public MainTabNavigator(String[] titles,OnTabItemClickListener clickListener){
        this.titles = titles;
        this.clickListener = clickListener;
    }

    /**
     * Copies the list into an array; storing a non-null ViewPager afterwards is what switches
     * every later call to text mode.
     */
    public MainTabNavigator(ViewPager viewPager, OnTabItemClickListener clickListener, List<String> titles) {
        this(titles.toArray(new String[0]), clickListener);
        this.viewPager = viewPager;
    }


    @Override
    public int getCount() {
        // The tab count comes only from titles, so a null titles array throws here.
        return titles.length;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        if (viewPager != null) {
            ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
            titleView.setNormalColor(Color.BLACK);
            // The title shifts between black when unselected and this blue when selected, the same
            // colour as the line indicator.
            titleView.setSelectedColor(Color.parseColor("#4071CA"));
            titleView.setText(titles[index]);
            titleView.setOnClickListener(v -> {
                if (clickListener != null)
                    clickListener.onTabItemClick(index);
            });
            return titleView;
        }
        CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
        //加载Tab条目布局
        final View view = LayoutInflater.from(context).inflate(R.layout.main_tab_item, null);
        final ImageView icon = view.findViewById(R.id.iv_tabicon);
        final TextView text = view.findViewById(R.id.tv_tabtext);
        // Every tab starts with its unselected icon; onSelected swaps in the matching entry from
        // selectedTabIcons.
        icon.setImageResource(tabIcons[index]);
        text.setText(titles[index]);
        commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
            @Override
            public void onDeselected(int index, int totalCount) {
                text.setTextColor(context.getResources().getColor(R.color.color_tab_normal));
                icon.setImageResource(tabIcons[index]);
            }

            // onEnter and onLeave are empty, so the icon and colour switch at once instead of
            // blending during a swipe.
            @Override
            public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            }

            @Override
            public void onSelected(int index, int totalCount) {
                text.setTextColor(context.getResources().getColor(R.color.color_tab_select));
                icon.setImageResource(selectedTabIcons[index]);
            }

            @Override
            public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

            }
        });
        commonPagerTitleView.setContentView(view);
        commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener!=null)
                    clickListener.onTabItemClick(index);
            }
        });


        return commonPagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // No indicator is drawn under the icon tabs; text tabs get a line under the selected one.
        if (viewPager != null) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#4071CA"));
            return indicator;
        }
        // Returning null means no indicator is drawn in icon mode.
        return null;
    }

    public interface OnTabItemClickListener{
        /**
         * position is the zero-based index of the tapped tab, the same index used for titles.
         */
        public void onTabItemClick(int position);
    }
}
