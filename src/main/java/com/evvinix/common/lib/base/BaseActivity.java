/*
 * Base for the app's activities. onCreate locks portrait, inflates the subclass layout, binds
 * views, calls initData then initViews, and finds the content root. The ad helpers build ads
 * through AdxApiImpl, load and show them at once, and keep the latest in fields, all under the
 * activity's monitor. Static fields shared by every subclass track trips to the background: onStop
 * records the class and time, and that class's later onResume, past
 * CommonUtils.defaultTimeoutMillis, overlays the content root and loads a splash ad that reports
 * to MobclickAgent. HandlerManager messages go to onHandleMessage, and share hands a file to other
 * apps.
 */
package com.evvinix.common.lib.base;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;
import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.AdxApiImpl;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.evvinix.common.lib.R;
import com.evvinix.common.lib.listener.FullScreenVideoAdEventListener;
import com.evvinix.common.lib.listener.NativeExpressAdEventListener;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;
import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity implements HandlerManager.HandlerCallBack {
    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Built lazily the first time a return from background qualifies in onResume, then reused.
     * onStop, onClosed and onError take it back out of rootLayout.
     */
    public FrameLayout splashContainer;
    public ImageView splashImage;
    /**
     * Closed and set to null in onDestroy when present.
     */
    public InterstitialAd interstitialAd = null;
    /**
     * Each native express load replaces this with the newly created ad once load() returns without
     * throwing.
     */
    public NativeExpressAd nativeExpressAd = null;
    public FullScreenVideoAd fullScreenVideoAd = null;

    // 开屏广告统计用的请求开始时间、加载完成时间和SDK版本
    public long adRequestStartTime;
    /**
     * Set in onLoadSuccess; minus adRequestStartTime it gives the requestTime sent with the
     * success event.
     */
    public long adLoadEndTime;
    /**
     * Filled by the splash listener's setSDKVersion callback and attached to every splash
     * analytics event. Events sent before that callback carry null or the previous value.
     */
    public String sdkVersion;

    /**
     * Passed to setContentView in onCreate, before ButterKnife binds the views.
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * Called from onCreate after initData, so it can use whatever initData prepared.
     */
    public abstract void initViews();

    /**
     * Called from onCreate after views are bound, so bound view fields are already set here.
     */
    public abstract void initData();

    /**
     * HandlerManager callback; the message is forwarded unchanged.
     */
    @Override
    public void onMessage(Message message) {
        onHandleMessage(message);
    }

    /** HandlerManager's messages (ad results 200-203, 301, ...), for subclasses to act on. */
    protected void onHandleMessage(Message message) {
    }

    /**
     * The android.R.id.content frame, which hosts the splash overlay. If the lookup throws it
     * stays null.
     */
    public FrameLayout rootLayout;

    /**
     * Picks a MIME type from the path, fills Share2.Builder, checks the resulting fields, then
     * starts an ACTION_SEND intent. Each failed check logs and returns without starting anything.
     */
    public void share(String path) {
        boolean isImage = path.endsWith("jpg");
        String type;
        if (isImage) {
            type = "image/*";        // 文件类型
        } else {
            type = "video/*";

        }
        Share2.Builder builder = new Share2.Builder(BaseActivity.this);
        builder.contentType = type; //设置分享文件类型，文件或文字
        // This uri goes into EXTRA_STREAM. If it is null, the file-path check below stops the
        // share.
        builder.shareFileUri = FileUtil.getFileUri(BaseActivity.this, type, new File(path));
        builder.title = getString(R.string.app_name); //调用系统分享菜单时显示的 title
        // The fields of this object are read directly below to build the intent by hand.
        Share2 share2 = new Share2(builder, null);

        // 校验分享参数
        boolean valid;
        // Checks run in order: activity, then content type, then text for text/plain, otherwise
        // the file uri.
        if (share2.activity == null) {
            Log.e("Share2", "activity is null.");
            valid = false;
        } else if (TextUtils.isEmpty(share2.contentType)) {
            Log.e("Share2", "Share content type is empty.");
            valid = false;
        } else if ("text/plain".equals(share2.contentType)) {
            if (TextUtils.isEmpty(share2.contentText)) {
                Log.e("Share2", "Share text context is empty.");
                valid = false;
            } else {
                valid = true;
            }
        } else if (share2.shareFileUri == null) {
            Log.e("Share2", "Share file path is null.");
            valid = false;
        } else {
            valid = true;
        }
        if (!valid) {
            return;
        }

        // A component is set only when both package and class names are non-empty; otherwise the
        // system picks the receiver.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (!TextUtils.isEmpty(share2.componentPackageName) && !TextUtils.isEmpty(share2.componentClassName)) {
            intent.setComponent(new ComponentName(share2.componentPackageName, share2.componentClassName));
        }
        // Text goes in EXTRA_TEXT. Media types put the uri in EXTRA_STREAM and grant read
        // permission so the receiving app can open the content uri. Any other type nulls the
        // intent and ends the share.
        switch (share2.contentType) {
            case "text/plain":
                intent.putExtra(Intent.EXTRA_TEXT, share2.contentText);
                intent.setType("text/plain");
                break;
            case "image/*":
            case "audio/*":
            case "video/*":
            case "*/*":
                intent.setAction(Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setType(share2.contentType);
                intent.putExtra(Intent.EXTRA_STREAM, share2.shareFileUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Log.d("Share2", "Share uri: " + share2.shareFileUri.toString());
                break;
            default:
                Log.e("Share2", share2.contentType + " is not support share type.");
                intent = null;
                break;
        }
        if (intent == null) {
            Log.e("Share2", "shareBySystem cancel.");
            return;
        }
        // A null title becomes "" before it is used as the chooser title.
        if (share2.title == null) {
            share2.title = "";
        }
        if (share2.forcedUseSystemChooser) {
            intent = Intent.createChooser(intent, share2.title);
        }
        // When no app resolves the intent, nothing starts and nothing is logged.
        if (intent.resolveActivity(share2.activity.getPackageManager()) != null) {
            try {
                // A requestCode of -1 means a plain start; any other value returns a result to
                // this activity's onActivityResult.
                if (share2.requestCode != -1) {
                    share2.activity.startActivityForResult(intent, share2.requestCode);
                } else {
                    share2.activity.startActivity(intent);
                }
            } catch (Exception e) {
                // Launch failures are logged and not rethrown.
                Log.e("Share2", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 加载全屏广告
     *
     * @param slotId 广告位id
     */
    public synchronized void loadFullScreenVideoAd(String slotId) {
        // Synchronized on the activity, the same monitor as the other loaders and the splash block
        // in onResume. load() and show() are called back to back in one call. Events go to
        // FullScreenVideoAdEventListener with the slot id. On any Throwable, empty message 201 is
        // posted on HandlerManager's handler, and then the error is logged.
        try {
            Log.i(TAG, "load fullscreen AD ...");
            FullScreenVideoAd fullScreenVideoAd = AdxApiImpl.getInstance().getFullScreenVideoAd(BaseActivity.this);
            fullScreenVideoAd.setSlotId(slotId);

            FullScreenVideoAdEventListener adEventListener = new FullScreenVideoAdEventListener(this, slotId);
            fullScreenVideoAd.setOnAdEventListener(adEventListener);

            fullScreenVideoAd.load();
            // The field is only set after load() returns, so a throwing load leaves the previous
            // ad in place.
            this.fullScreenVideoAd = fullScreenVideoAd;
            this.fullScreenVideoAd.show();
        } catch (Throwable e) {
            // This is the only loader that posts a handler message on failure.
            HandlerManager.getInstance().handler.sendEmptyMessage(201);
            Log.e(TAG, "load FullScreenVideo AD failed: " + e, e);
        }
    }

    /**
     * 加载原生模板广告
     *
     * @param container 容器
     * @param slotId    广告位id
     */
    public synchronized void loadNativeExpressAd(FrameLayout container, String slotId) {
        try {
            Log.i(TAG, "load native express AD ...");
            NativeExpressAd nativeExpressAd = AdxApiImpl.getInstance().getNativeExpressAd(BaseActivity.this);
            nativeExpressAd.setSlotId(slotId);
            nativeExpressAd.setContainerView(container);
            // The width is the screen width in pixels. On a 1080-pixel-wide screen this requests
            // 1080 by 300.
            nativeExpressAd.setSlotViewSize(getResources().getDisplayMetrics().widthPixels, 300);
            NativeExpressAdEventListener adEventListener = new NativeExpressAdEventListener(this);
            nativeExpressAd.setOnAdEventListener(adEventListener);
            // Same flow as loadSmallNativeExpressAd, differing only in the requested height. Exceptions
            // are logged and swallowed.
            nativeExpressAd.load(1);
            this.nativeExpressAd = nativeExpressAd;
            this.nativeExpressAd.show();
        } catch (Throwable e) {
            Log.e(TAG, "load native express AD failed: " + e, e);
        }
    }

    /**
     * 加载小尺寸原生模板广告
     *
     * @param container 容器
     * @param slotId    广告位id
     */
    public synchronized void loadSmallNativeExpressAd(FrameLayout container, String slotId) {
        // The same steps as loadNativeExpressAd, with a slot height of 120 instead of 300.
        try {
            Log.i(TAG, "load small native express AD ...");
            NativeExpressAd nativeExpressAd = AdxApiImpl.getInstance().getNativeExpressAd(BaseActivity.this);
            nativeExpressAd.setSlotId(slotId);
            nativeExpressAd.setContainerView(container);
            nativeExpressAd.setSlotViewSize(getResources().getDisplayMetrics().widthPixels, 120);
            NativeExpressAdEventListener adEventListener = new NativeExpressAdEventListener(this);
            nativeExpressAd.setOnAdEventListener(adEventListener);
            nativeExpressAd.load(1);
            this.nativeExpressAd = nativeExpressAd;
            this.nativeExpressAd.show();
        } catch (Throwable e) {
            Log.e(TAG, "load small native express AD failed: " + e, e);
        }
    }

    /**
     * Orientation is fixed before the layout is set. ButterKnife binds before initData and
     * initViews, so both see bound views. PushAgent.onAppStart runs on every activity creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
        setContentView(getLayoutId());
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        ButterKnife.bind(this);
        initData();
        initViews();
        PushAgent.getInstance(this).onAppStart();
        try {
            this.rootLayout = getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.rootLayout = null;
        }
        // Creating any screen clears the pending return record. For example, if A is stopped in
        // the background and the user comes back into a newly launched B, A's later resume shows
        // no splash.
        lastStoppedActivity = null;
        lastStoppedTime = 0;
    }

    /**
     * Closes the interstitial, drops this activity from HandlerManager's callbacks, and clears the
     * static return record like onCreate does.
     */
    @Override
    public void onDestroy() {
        if(interstitialAd != null) {
            interstitialAd.close();
            interstitialAd = null;
        }
        HandlerManager.getInstance().removeCallBack(this);
        super.onDestroy();
        lastStoppedActivity = null;
        lastStoppedTime = 0;

    }

    /**
     * Shows the splash overlay only when this class's simple name matches lastStoppedActivity and
     * more than the timeout has passed. With timeout T and a stop at time t0, a resume at t0+T+1
     * shows the overlay; a resume at exactly t0+T does not. The comparison uses getSimpleName, so
     * two classes with equal simple names in different packages match each other.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getClass().getSimpleName().equals(lastStoppedActivity) && (System.currentTimeMillis() - lastStoppedTime > CommonUtils.defaultTimeoutMillis)) {
            // 从后台切回 超时展示广告
            lastStoppedTime = 0;
            // Cleared before loading so the next resume does not show the overlay again.
            lastStoppedActivity = null;
            if (splashContainer == null) {
                // The container and image share one MATCH_PARENT params object. The container gets
                // a white background and the image shows splash_icon_trans.
                splashContainer = new FrameLayout(BaseActivity.this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                splashContainer.setLayoutParams(params);
                splashImage = new ImageView(BaseActivity.this);
                splashImage.setLayoutParams(params);
                splashImage.setImageResource(R.mipmap.splash_icon_trans);
                splashContainer.setBackgroundColor(getColor(R.color.white));
            }

            if (rootLayout.indexOfChild(splashImage) < 0) {
                splashContainer.addView(splashImage);
            }

            // addView throws if the child already has a parent, so the container is added only
            // when rootLayout does not already hold it.
            if (rootLayout.indexOfChild(splashContainer) < 0) {
                rootLayout.addView(splashContainer);
            }
            // Same monitor as the load methods, so this request is never set up at the same time
            // as another ad load on this activity.
            synchronized (BaseActivity.this) {
                try {
                    Log.i(TAG, "load loadSplash AD ...");
                    SplashAd splashAd = AdxApiImpl.getInstance().getSplashAd(BaseActivity.this);
                    // The slot id is fixed here, unlike the loaders, which take it as an argument.
                    splashAd.setSlotId("camera_switch_splash");
                    splashAd.setContainerView(splashContainer);
                    OnAdEventListener adEventListener = new OnAdEventListener() {
                        // Closing or an error removes the image and detaches the container from
                        // rootLayout.
                        @Override
                        public void onClosed() {
                            Log.i(TAG, "on closed ...");
                            if(splashContainer != null) {
                                splashContainer.removeAllViews();
                                rootLayout.removeView(splashContainer);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "on error: " + e);
                            if(splashContainer != null) {
                                splashContainer.removeAllViews();
                                rootLayout.removeView(splashContainer);
                            }
                        }

                        // Marks the request start used by onLoadSuccess and reports
                        // eID_ad_splash_req.
                        @Override
                        public void toLoad(String sdkSource, String adPosId) {
                            Log.d(TAG, "toLoad, source = " + sdkSource
                                    + ", posId = " + adPosId);
                            adRequestStartTime = System.currentTimeMillis();
                            HashMap<String, String> props = new HashMap<>();
                            EventTrackUtils.putAdParams(props, sdkSource, adPosId, sdkVersion);
                            MobclickAgent.onEvent(getApplicationContext(), "eID_ad_splash_req", props);
                        }

                        // Requested at 1000 ms and loaded at 1850 ms gives totalLoadTime 850,
                        // which is passed through EventTrackUtils.formatLoadTime as requestTime.
                        // Before any toLoad, the start time is 0.
                        @Override
                        public void onLoadSuccess(String sdkSource, String adPosId, String adType) {
                            adLoadEndTime = System.currentTimeMillis();
                            long totalLoadTime = adLoadEndTime - adRequestStartTime;
                            HashMap<String, String> props = new HashMap<>();
                            EventTrackUtils.putAdParams(props, sdkSource, adPosId, sdkVersion);
                            props.put("adType", adType);
                            props.put("requestTime", EventTrackUtils.formatLoadTime(totalLoadTime));
                            MobclickAgent.onEvent(getApplicationContext(), "eID_ad_splash_ret_success", props);
                            Log.d(TAG, "onLoadSuccess, source = " + sdkSource
                                    + ", posId = " + adPosId
                                    + ", totalLoadTime = " + totalLoadTime);
                        }

                        @Override
                        public void onAdVideoCached(String sdkSource, String adPosId) {
                            Log.d(TAG, "onAdVideoCached, source = " + sdkSource
                                    + ", posId = " + adPosId);
                        }

                        @Override
                        public void onAdShowed(String sdkSource, String adPosId) {
                            HashMap<String, String> props = new HashMap<>();
                            EventTrackUtils.putAdParams(props, sdkSource, adPosId, sdkVersion);
                            MobclickAgent.onEvent(getApplicationContext(), "eID_ad_splash_show", props);
                            Log.d(TAG, "onAdShowed, source = " + sdkSource
                                    + ", posId = " + adPosId);
                        }

                        @Override
                        public void onAdClicked(String sdkSource, String adPosId) {
                            Log.d(TAG, "onAdClicked, source = " + sdkSource
                                    + ", posId = " + adPosId);
                            HashMap<String, String> props = new HashMap<>();
                            EventTrackUtils.putAdParams(props, sdkSource, adPosId, sdkVersion);
                            MobclickAgent.onEvent(getApplicationContext(), "eID_ad_splash_click", props);
                        }

                        // Only reports and logs. The overlay is removed by onClosed, onError or
                        // onStop, not here.
                        @Override
                        public void onLoadFail(String sdkSource, String adPosId, String reason) {
                            HashMap<String, String> props = new HashMap<>();
                            EventTrackUtils.putAdParams(props, sdkSource, adPosId, sdkVersion);
                            props.put("adReqFailReason", reason);
                            MobclickAgent.onEvent(getApplicationContext(), "eID_ad_splash_ret_fail", props);
                            Log.d(TAG, "onLoadFail, source = " + sdkSource
                                    + ", posId = " + adPosId
                                    + ", reason = " + reason);
                        }

                        // The parameter shadows the field, hence the qualified assignment.
                        @Override
                        public void setSDKVersion(String sdkSource, String sdkVersion) {
                            Log.d(TAG, "setSDKVersion, source = " + sdkSource
                                    + ", sdkVersion = " + sdkVersion);
                            BaseActivity.this.sdkVersion = sdkVersion;
                        }

                        // Reports the no-show reason as adNoShowReason.
                        @Override
                        public void onAdNoShow(String sdkSource, String adPosId, String reason) {
                            HashMap<String, String> props = new HashMap<>();
                            EventTrackUtils.putAdParams(props, sdkSource, adPosId, sdkVersion);
                            props.put("adNoShowReason", reason);
                            MobclickAgent.onEvent(getApplicationContext(), "eID_ad_splash_ret_no_show", props);
                            Log.d(TAG, "onAdNoShow, source = " + sdkSource
                                    + ", posId = " + adPosId
                                    + ", reason = " + reason);
                        }
                    };
                    // The listener is attached before load() so callbacks raised during loading
                    // have a receiver.
                    splashAd.setOnAdEventListener(adEventListener);
                    splashAd.load();
                } catch (Throwable e) {
                    Log.e(TAG, "load Splash AD failed: " + e, e);
                }
            }
        }
        // Set after the timeout check. onStop of the screen underneath reads it to tell in-app
        // navigation from leaving the app.
        screenResumed = true;
        Log.d(TAG, "onResume：" + getClass().getSimpleName());
    }

    /**
     * Clearing the flag here lets this screen's own onStop record itself when nothing else
     * resumes.
     */
    @Override
    public void onPause() {
        super.onPause();
        screenResumed = false;
    }

    /**
     * Static and shared by every subclass: the simple name of the last screen stopped while none
     * was resumed. null means no pending return.
     */
    public static String lastStoppedActivity;
    /**
     * Time of that stop in milliseconds, or 0 when cleared.
     */
    public static long lastStoppedTime;
    /** Whether a screen is resumed; one opened over another resumes before the other stops. */
    public static boolean screenResumed;

    /**
     * For example, pressing Home on A runs A.onPause and then A.onStop with no screen resumed, so
     * "A" and the time are recorded. Opening B from A resumes B first, so nothing is recorded.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
        // Records which class stopped and when, for the timeout check in onResume, unless another
        // screen has come over it (in-app navigation, not a trip to the background).
        if (!screenResumed) {
            lastStoppedActivity = getClass().getSimpleName();
            lastStoppedTime = System.currentTimeMillis();
        }
        // The overlay is always torn down on stop. A later qualifying onResume re-adds the
        // container.
        if (splashContainer != null) {
            splashContainer.removeAllViews();
            rootLayout.removeView(splashContainer);
        }
    }
}
