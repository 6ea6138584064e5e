/*
 * Runs the settings screen: four menu rows open the user agreement, the privacy policy, an upgrade
 * check or the feedback page. Every tap sends one analytics event whose menuId names the row. Each
 * time the screen resumes, a native express ad is loaded into the bound container, but no more
 * than once per five seconds, tracked by lastAdLoadTime.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.AdxApiImpl;
import com.tencent.bugly.beta.Beta;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.SettingProtocolActivity;
import com.evvinix.camera.magic.ui.UserFeedbackActivity;
import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.listener.NativeExpressAdEventListener;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.UIUtils;

import shared.text.format.helper.AnalyticsParams;

import java.util.HashMap;

public class SettingMainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound by ButterKnife; the ad is drawn into this container.
     */
    @BindView(R.id.native_ad_container)
    public ViewGroup mNativeContainerView;

    public static final String TAG = SettingMainFragment.class.getSimpleName();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings_main;
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void initViews(View view) {
    }

    /**
     * With Optional, binding goes on even if one of these ids is missing from the layout.
     */
    @OnClick(value = {
        R.id.item_user_agreement,
        R.id.item_privacy_policy,
        R.id.item_update_check,
        R.id.item_feedback,
    })
    @Optional
    @Override
    public void onClick(View v) {
        // Filled with a menuId below and sent once at the end, whichever row was tapped.
        HashMap<String, String> paramsMap = AnalyticsParams.newParamsMap();
        Intent intent ;
        // menuId values: privacy 0, agreement 1, feedback 2, update check 3. An id not listed
        // sends the event with no menuId.
        switch (v.getId()) {
            case R.id.item_user_agreement:
                intent = new Intent(getActivity(), SettingProtocolActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title","用户协议");
                // Only this one package gets the page path ending in "/tt"; every other package
                // gets the plain path.
                if ("com.evvinix.camera.tiantian".equals(MyApp.instance.getPackageName())) {
                    // The URL is the address returned by CommonUtils.serverAddress followed by the
                    // page path.
                    intent.putExtra("url", CommonUtils.serverAddress("http://203.0.113.10:9000") + "/api/camera/agreement/tt");
                } else {
                    intent.putExtra("url", CommonUtils.serverAddress("http://203.0.113.10:9000") + "/api/camera/agreement");
                }
                startActivity(intent);

                paramsMap.put("menuId","1");
                break;
            case R.id.item_privacy_policy:
                intent = new Intent(getActivity(), SettingProtocolActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title","隐私政策");
                if ("com.evvinix.camera.tiantian".equals(MyApp.instance.getPackageName())) {
                    intent.putExtra("url", CommonUtils.serverAddress("http://203.0.113.10:9000") + "/api/camera/privacy/tt");
                } else {
                    intent.putExtra("url", CommonUtils.serverAddress("http://203.0.113.10:9000") + "/api/camera/privacy");
                }
                startActivity(intent);
                paramsMap.put("menuId","0");
                break;
            case R.id.item_update_check:
                // Asks Bugly to check for a new app version; no activity is started for this row.
                Beta.checkUpgrade();

                paramsMap.put("menuId","3");
                break;
            case R.id.item_feedback:
                intent = new Intent(getActivity(), UserFeedbackActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                paramsMap.put("menuId","2");
                break;
        }
        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_setting_menu_click", paramsMap);
    }

    /**
     * Starts at 0, so the first resume always loads an ad.
     */
    public long lastAdLoadTime;

    @Override
    public void onResume() {
        // Example: with the last load at 3000 ms ago nothing loads; at 6000 ms ago the gap passes
        // 5000 and a new ad is requested.
        if (System.currentTimeMillis() - lastAdLoadTime > 5000) {
            // Locks on this fragment so two threads cannot run the load block at the same time.
            synchronized (SettingMainFragment.this) {

                try {
                    Log.i(TAG, "load native express AD ..." );
                    NativeExpressAd mNativeExpressAd = AdxApiImpl.getInstance().getNativeExpressAd(getActivity());
                    mNativeExpressAd.setSlotId("camera_setting_native");
                    mNativeExpressAd.setContainerView(mNativeContainerView);
                    // The slot is as wide as the screen and 300 high.
                    mNativeExpressAd.setSlotViewSize((int) UIUtils.getScreenWidth(getContext()), 300);
                    mNativeExpressAd.setOnAdEventListener(new NativeExpressAdEventListener(getContext()));
                    mNativeExpressAd.load(1);//广告请求个数
                    mNativeExpressAd.show();

                    // Set only after load and show return, so a thrown error leaves the old time
                    // and the next resume tries again.
                    lastAdLoadTime = System.currentTimeMillis();
                } catch (Throwable e) {
                    // Any Throwable from the ad code is logged and swallowed, so resume still
                    // completes.
                    Log.e(TAG, "load native express AD failed: " + e, e);
                }
            }
        }
        // The superclass resume runs after the ad work.
        super.onResume();
    }
}
