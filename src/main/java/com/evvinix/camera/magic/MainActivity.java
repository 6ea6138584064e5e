/*
 * Builds the main tab screen: initData registers the activity with HandlerManager, fills the
 * fragment list, then wires a CommonNavigator (fed by MainTabNavigator) and the pager to the same
 * four pages. Tab clicks reach onTabItemClick, which moves the pager. Messages 10 and 11 reuse
 * that same path. Back sets exitAdRequested and starts the exit ad, and the ad's 202/203 message
 * then finishes the activity through onMessage.
 */
package com.evvinix.camera.magic;

import android.os.Message;

import androidx.fragment.app.Fragment;

import com.evvinix.camera.magic.adapter.MainTabNavigator;
import com.evvinix.camera.magic.ui.fragment.MainFragment;
import com.evvinix.camera.magic.ui.fragment.MindFragment;
import com.evvinix.camera.magic.ui.fragment.SettingMainFragment;
import com.evvinix.camera.magic.ui.fragment.TabFragment;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.base.ViewPagerFixed;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.scamera.qualetra.adapter.MainFragmentPagerAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: bottom tabs Home / Wallpapers / Mind / Settings over a pager. Message 10 shows the
 * wallpaper tab and message 11 the mind tab. Back loads the app-exit ad, and its close or failure
 * (202/203) finishes the screen.
 */
public class MainActivity extends BaseActivity implements MainTabNavigator.OnTabItemClickListener {
    /**
     * Indexes into fragments: 1 is TabFragment and 2 is MindFragment, so reordering
     * addTabFragments must change these too.
     */
    public static final int TAB_WALLPAPER = 1;
    public static final int TAB_MIND = 2;

    public CommonNavigator commonNavigator;
    public MainTabNavigator tabNavigator;
    public MagicIndicator magicIndicator;
    public ViewPagerFixed viewPager;
    public MainFragmentPagerAdapter pagerAdapter;
    /**
     * Filled by addTabFragments before initData hands it to MainFragmentPagerAdapter.
     */
    public List<Fragment> fragments = new ArrayList<>(4);
    /** Set by back: 202/203 are sent to every screen, and only the exit ad asked for here finishes this one. */
    public boolean exitAdRequested;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        // Registered before anything else so that messages sent through HandlerManager can reach
        // onMessage.
        HandlerManager.getInstance().addCallBack(this);
        viewPager = findViewById(R.id.vp_content);
        magicIndicator = findViewById(R.id.mi_main_tab);
        // With four pages, a limit of 3 keeps every page within reach of the current one, so no
        // page is torn down when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        // Must run before the adapter at 67 is built from this list.
        addTabFragments();

        commonNavigator = new CommonNavigator(this);
        // Tab titles come from the string array, and this activity receives the clicks as the
        // OnTabItemClickListener.
        tabNavigator = new MainTabNavigator(getResources().getStringArray(R.array.main_tabnames), this);
        commonNavigator.setAdapter(tabNavigator);
        commonNavigator.setAdjustMode(true);
        magicIndicator.setNavigator(commonNavigator);
        // Makes the indicator follow pager swipes. Clicks go the other way through onTabItemClick.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        pagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * The pages in tab order (the order of R.array.main_tabnames).
     */
    public void addTabFragments() {
        fragments.add(new MainFragment());
        fragments.add(new TabFragment());
        fragments.add(new MindFragment());
        fragments.add(new SettingMainFragment());
    }

    @Override
    public void onTabItemClick(int index) {
        // false jumps straight to the page without the scroll animation.
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public void onMessage(Message message) {
        super.onMessage(message);
        if (message.what == 10) {
            onTabItemClick(TAB_WALLPAPER);
        } else if (message.what == 11) {
            onTabItemClick(TAB_MIND);
        } else if ((message.what == 202 || message.what == 203) && exitAdRequested) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before the load so that an immediate failure message is already accepted.
        exitAdRequested = true;
        // super.onBackPressed is not called, so the screen closes only when the ad result message
        // arrives.
        loadFullScreenVideoAd("camera_exit_fullscreenvideo");
    }
}
