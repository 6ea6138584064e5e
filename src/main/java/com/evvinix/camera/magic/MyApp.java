/*
 * Runs at process start. It publishes the application as the static context for several helpers
 * and opens the private preferences. It stamps the first-launch time once and copies the media key
 * and channel from manifest meta-data into the Common singleton. The handler singleton is created
 * on the main thread. The ad layer is initialised here only when the firstUse flag has already
 * been cleared.
 */
package com.evvinix.camera.magic;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.jaychang.st.ContextProvider;
import com.obmevel.android.p1.AdxApiImpl;
import com.obmevel.android.p1.common.log.LOG;
import com.evvinix.common.lib.Common;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.SPUtil;

public class MyApp extends Application {
    public static final String TAG = MyApp.class.getSimpleName();
    /**
     * Both are set in onCreate and stay null before it runs.
     */
    public static MyApp instance;
    public static Context context;
    public SharedPreferences sharedPreferences;

    // 华为渠道在保护期内不开启华为广告
    public static boolean isHuaweiAdEnabled(Context context) {
        // equals is called on the literal, so missing channel meta-data (null) simply yields
        // false.
        return "huawei".equals(CommonUtils.getMetaDataString(context, "UMENG_CHANNEL")) && !CommonUtils.isInProtectPeriod();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        CommonUtils.application = this;
        ContextProvider.context = this;
        // Holds the firstUse flag checked below.
        sharedPreferences = getSharedPreferences("magic_camera", MODE_PRIVATE);
        SPUtil.init(this);
        // Written only when absent, so later launches keep the first launch's time.
        if (!SPUtil.preferences.contains("first_init_time")) {
            SPUtil.preferences.edit().putLong("first_init_time", System.currentTimeMillis()).apply();
        }
        Common common = Common.getInstance();
        common.context = this;
        // The same value is passed to the ad layer twice as its media key below.
        common.appKey = CommonUtils.getMetaDataString(this, "JADX_MEDIAKEY");
        common.appChannel = CommonUtils.getMetaDataString(this, "UMENG_CHANNEL");
        // The handler binds to the looper of the thread that creates it: the main thread here.
        HandlerManager.getInstance();
        // On first use SplashActivity inits the ad layer; later starts load ads at once.
        if (!sharedPreferences.getBoolean("firstUse", true)) {
            String mediaKey = common.appKey;
            try {
                // Throwable is caught so that any failure in the ad layer, errors included, is
                // logged instead of crashing app start.
                AdxApiImpl.getInstance().init(this, mediaKey, "common", mediaKey, isHuaweiAdEnabled(this));
            } catch (Throwable t) {
                LOG.e(TAG, "init adx failed: " + t, t);
            }
        }
    }
}
