/*
 * Builds the tab titles for a MagicIndicator common navigator. Each title gets an inflated
 * icon-and-text view that switches between the normal and selected icon and text color as the
 * navigator reports selection, and a tap sends its position to a listener. The count comes from
 * titles, while the icons come from two four-entry arrays indexed by the same position, so titles
 * must hold at most four entries.
 */
package com.evvinix.scamera.qualetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinix.scamera.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**
 * Navigator 适配器
 */

public class MainTabNavigator extends CommonNavigatorAdapter {
    public String[] titles;
    /**
     * Indexed by tab position, as is selectedIcons; both arrays hold four entries in the same tab
     * order.
     */
    public static final int[] normalIcons = new int[]{R.mipmap.ic_tab_1, R.mipmap.ic_tab_2, R.mipmap.ic_tab_3, R.mipmap.ic_tab_4};
    public static final int[] selectedIcons = new int[]{R.mipmap.ic_tab_selected_1, R.mipmap.ic_tab_selected_2, R.mipmap.ic_tab_selected_3, R.mipmap.ic_tab_selected_4};
    public OnTabItemClickListener listener;

    public MainTabNavigator(String[] titles, OnTabItemClickListener listener) {
        this.titles = titles;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public IPagerTitleView getTitleView(final Context context, final int position) {
        final CommonPagerTitleView titleView = new CommonPagerTitleView(context);
        // Inflated with no parent, then handed to the title view as its content once the listeners
        // are set.
        View view = LayoutInflater.from(context).inflate(R.layout.main_tab_item, null);
        final ImageView iconView = view.findViewById(R.id.iv_tabicon);
        final TextView titleText = view.findViewById(R.id.tv_tabtext);

        // Every tab starts in the normal look; the selected icon and color appear only when
        // onSelected fires.
        iconView.setImageResource(normalIcons[position]);
        titleText.setText(titles[position]);
        titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
            @Override
            public void onDeselected(int index, int totalCount) {
                titleText.setTextColor(context.getResources().getColor(R.color.color_tab_normal));
                iconView.setImageResource(normalIcons[index]);
            }

            @Override
            public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            }

            @Override
            public void onSelected(int index, int totalCount) {
                titleText.setTextColor(context.getResources().getColor(R.color.color_tab_select));
                iconView.setImageResource(selectedIcons[index]);
            }

            @Override
            public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
            }
        });
        titleView.setContentView(view);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing here.
                if (listener != null) {
                    listener.onTabItemClick(position);
                }
            }
        });
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        return null;
    }


    /**
     * Receives the tapped tab's position, counted from zero as in titles.
     */
    public interface OnTabItemClickListener {
        void onTabItemClick(int position);
    }
}
