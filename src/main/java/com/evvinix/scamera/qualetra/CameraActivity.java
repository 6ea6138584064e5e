/*
 * Builds a two-page screen: a video-template page and an image-picker page, switched by a tab
 * strip bound to the pager. initViews asks for camera, storage and audio permissions when
 * PermissionUtil reports them missing, and the answer is passed on to the picker page. initData
 * also loads an interstitial ad and shows it once. Each time the screen resumes, it sets the
 * shared picker config so that picking opens the swap.
 */
package com.evvinix.scamera.qualetra;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.AdxApiImpl;
import com.lcw.library.imagepicker.activity.ImagePickerFragment;
import com.lcw.library.imagepicker.manager.ConfigManager;
import com.lcw.library.imagepicker.utils.PermissionUtil;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.base.ViewPagerFixed;
import com.evvinix.scamera.R;
import com.evvinix.scamera.qualetra.adapter.MainFragmentPagerAdapter;
import com.evvinix.scamera.qualetra.adapter.MainTabNavigator;
import com.evvinix.scamera.qualetra.videoswap.VideoTabFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * The video-template chooser (video templates beside the gallery picker), opened for face type 1 from
 * the home tab and again from the result preview.
 */
public class CameraActivity
extends BaseActivity
implements MainTabNavigator.OnTabItemClickListener {

  public CommonNavigator commonNavigator; // 底部
  public MainTabNavigator tabNavigator; // 底部

  public MagicIndicator magicIndicator;
  public ViewPagerFixed viewPager;
  public MainFragmentPagerAdapter pagerAdapter;

  /**
   * Holds the pages in tab order: index 0 is the video page and index 1 is the picker. The tab
   * names from video_tabnames must follow the same order, because onTabItemClick passes the index
   * straight to the pager.
   */
  public List<Fragment> fragments = new ArrayList<>(4);
  public Fragment currentFragment;

  /**
   * Kept in a field because onRequestPermissionsResult forwards results to it, and it must be
   * created before those results arrive.
   */
  public ImagePickerFragment imagePickerFragment;

  @Override
  public int getLayoutId() {
    return R.layout.activity_main;
  }

  @Override
  public void initViews() {
    // Request code 3 is not checked here. The whole result is handed to imagePickerFragment below.
    if (!PermissionUtil.checkPermission(this)) {
      String[] permissions = {
          Manifest.permission.CAMERA,
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.RECORD_AUDIO,
      };
      androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 3);
    }
  }

  @Override
  public void initData() {
    viewPager = findViewById(R.id.vp_content);
    magicIndicator = findViewById(R.id.mi_main_tab);

    if (viewPager != null) {
      // The limit of 3 is larger than the two pages, so both fragments stay alive when the user
      // switches tabs.
      viewPager.setOffscreenPageLimit(3);
    }


    imagePickerFragment = new ImagePickerFragment();

    Fragment fragment = new VideoTabFragment();
    Bundle bundle = new Bundle();
    // VideoTabFragment reads this face id from its arguments.
    bundle.putString("faceId", "ai_change_face");
    fragment.setArguments(bundle);

    currentFragment = fragment;
    fragments.add(fragment);

    fragments.add(imagePickerFragment);

    commonNavigator = new CommonNavigator(this);
    tabNavigator = new MainTabNavigator(this.getResources().getStringArray(R.array.video_tabnames), this);
    commonNavigator.setAdapter(tabNavigator);
    // Adjust mode spreads the tab items across the full width instead of letting them scroll.
    commonNavigator.setAdjustMode(true);
    magicIndicator.setNavigator(commonNavigator);
    // Keeps the indicator in step when the pages are swiped, not only when a tab is tapped.
    ViewPagerHelper.bind(magicIndicator, viewPager);

    pagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments);
    viewPager.setAdapter(pagerAdapter);

    InterstitialAd ad;
    OnAdEventListener adEventListener = new OnAdEventListener(){
      @Override
      public void setSDKVersion(String slotId, String version) {

      }

      @Override
      public void toLoad(String slotId, String adType) {

      }

      @Override
      public void onLoadSuccess(String slotId, String adType, String adProvider) {

      }

      @Override
      public void onLoadFail(String slotId, String adType, String adProvider) {

      }

      @Override
      public void onAdShowed(String slotId, String adType) {

      }

      @Override
      public void onAdVideoCached(String slotId, String adType) {

      }

      @Override
      public void onClosed() {

      }

      @Override
      public void onAdClicked(String slotId, String adType) {

      }

      @Override
      public void onAdNoShow(String slotId, String adType, String adProvider) {

      }

      @Override
      public void onError(Exception e) {

      }
    };
    try {
      // The ad is loaded only while interstitialAd is null. Because the field is assigned before
      // show(), a later initData call will not load a second ad.
      if (interstitialAd == null) {
        Log.i(TAG, "load interstitial AD ...");
        ad = AdxApiImpl.getInstance().getInterstitialAd(this);
        ad.setSlotId("camera_gallery_interstitial");
        ad.setOnAdEventListener(adEventListener);
        // The ad slot is 30% of the screen width by 25% of its height, truncated to ints. For
        // example, on 1080x2340 this gives 324 by 585.
        float exactWidth = (float) getResources().getDisplayMetrics().widthPixels * 3 /10;
        int slotWidth =  (int) exactWidth;
        float exactHeight = (float) getResources().getDisplayMetrics().heightPixels * 3 /12;
        int slotHeight = (int) exactHeight;
        ad.setSlotViewSize(slotWidth, slotHeight);
        ad.load();
        interstitialAd = ad;
        ad.show();
      }
    } catch (Throwable e) {
      Log.e(TAG, "load interstitial AD failed: " + e, e);    }
  }

  @Override
  public void onTabItemClick(int index) {
    if (viewPager != null) {
      // Passing false jumps to the page without the smooth-scroll animation.
      viewPager.setCurrentItem(index, false);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    imagePickerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onResume() {
    super.onResume();
    // ConfigManager is a shared singleton. The flag is set again on every resume, overriding any
    // value another screen left in it.
    ConfigManager.getInstance().openSwapOnPick = true;
  }
}
