/*
 * Shows a JavaScript bridge web view that loads the URL passed in the intent and lets the page ask
 * for ads. onCreate fixes portrait orientation, binds the views, builds a custom action bar with
 * back and close buttons and starts a native express ad in the banner container. initViews loads
 * the page, and initData sets up the web settings, a progress callback and the "showNativeAd"
 * handler. That handler creates full-screen video or interstitial ads and stores them in shared
 * fields, which the progress callback reads to load them again. The back key and the action bar
 * home button step back through web history before finishing, and onDestroy blanks and detaches
 * the web view.
 */
package com.evvinix.camera.magic.ui.mindtest;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.gyf.immersionbar.ImmersionBar;
import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.AdxApiImpl;
import com.umeng.message.PushAgent;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.MindConstant;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.listener.FullScreenVideoAdEventListener;
import com.evvinix.common.lib.listener.InterstitialAdEventListener;
import com.evvinix.common.lib.listener.NativeExpressAdEventListener;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MindTestWebViewActivity extends BaseActivity implements MindConstant {

    @BindView(R.id.web_view)
    public BridgeWebView mWebview;

    @BindView(R.id.container_view)
    public ViewGroup mContainerView;

    @BindView(R.id.banner_container_view)
    public ViewGroup mBannerContainerView;
    /**
     * Read from the "home_url" intent extra in initViews; it is null when that extra is absent.
     */
    public String homeUrl;
    public ActionBar actionBar;
    public Context context;


    /**
     * These hold the ad objects most recently created by the load methods and stay null until one
     * is made; the progress callback reads the first two.
     */
    public InterstitialAd loadedInterstitialAd = null;
    public FullScreenVideoAd loadedFullScreenVideoAd = null;
    public NativeExpressAd loadedNativeExpressAd = null;



    public WebSettings webSettings;
    /**
     * Also used by the bridge callback class so that all bridge logs share one tag.
     */
    public static final String TAG = MindTestWebViewActivity.class.getSimpleName();
    @Override
    public void initViews() {
        homeUrl = getIntent().getStringExtra("home_url");
        mWebview.loadUrl(homeUrl);
    }

    @Override
    public void initData() {
        webSettings = mWebview.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        //缩放操作
        webSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        //其他细节操作
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        // 设置此属性，可任意比例缩放。大视图模式
        webSettings.setUseWideViewPort(true);
        // 和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setLoadWithOverviewMode(true);
        // 开启 DOM storage
        webSettings.setDomStorageEnabled(true);

        // Handles bridge messages that the page sends without a handler name.
        mWebview.setDefaultHandler(new DefaultHandler());
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "webview loaded " + newProgress + "%");
                // An ad the page asked for and that has not loaded is loaded again on the same
                // object, which does nothing while it is still loading.
                if(newProgress >10){
                    try {
                        if(loadedInterstitialAd!=null && !loadedInterstitialAd.isLoaded()) {
                            loadedInterstitialAd.load();
                        }

                        if(loadedFullScreenVideoAd !=null && !loadedFullScreenVideoAd.isLoaded()) {
                            loadedFullScreenVideoAd.load();
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "reload AD failed: "+e, e);
                    }
                }
            }
        });
        mWebview.registerHandler("showNativeAd", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The data must be a JSON object with a string "type" and an int "data";
                    // non-JSON input or a missing key throws JSONException, which is printed, and
                    // then no ad is loaded.
                    JSONObject jsonObject =new JSONObject(data);
                    final String type = jsonObject.getString("type");
                    int adKind = jsonObject.getInt("data");
                    // A value of 1 loads a full-screen video, and 2 or 3 both load an
                    // interstitial; any other number does nothing. For example,
                    // {"type":"a","data":3} shows an interstitial.
                    switch (adKind) {
                        case 1:
                            loadFullScreenVideoAd(MindTestWebViewActivity.this);
                            break;
                        case 2:
                        case 3:
                            loadInterstitialAd(MindTestWebViewActivity.this);

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This log line runs whether or not parsing succeeded.
                Log.d(TAG, "registerHandler, reciver call from js, data = " + data);
            }
        });

    }

    /**
     * 全屏视频广告
     */
    public static void loadFullScreenVideoAd(MindTestWebViewActivity activity) {
        // Locks on the activity, the same monitor used by loadInterstitialAd and the native ad
        // block in onCreate, so these ad setups never overlap across threads.
        synchronized (activity) {
            try {
                Log.i(TAG, "load fullscreen AD ...");
                FullScreenVideoAd fullScreenVideoAd = AdxApiImpl.getInstance().getFullScreenVideoAd(activity);
                String slotId = "camera_mind_fullscreenvideo";
                fullScreenVideoAd.setSlotId(slotId);
                fullScreenVideoAd.setOnAdEventListener(new FullScreenVideoAdEventListener(activity, slotId));
                fullScreenVideoAd.load();
                // The field is set before show() so that the progress callback can call load()
                // again if this ad has not finished loading.
                activity.loadedFullScreenVideoAd = fullScreenVideoAd;
                fullScreenVideoAd.show();
            } catch (Throwable e) {
                // Unlike the interstitial path, a failure here also sends an empty message with
                // code 201 to the shared HandlerManager handler.
                HandlerManager.getInstance().handler.sendEmptyMessage(201);
                Log.e(TAG, "load FullScreenVideo AD failed: "+e, e);
            }
        }
    }

    /**
     * 插屏广告
     */
    public static void loadInterstitialAd(MindTestWebViewActivity activity) {
        synchronized (activity) {
            try {
                Log.i(TAG, "load interstitial AD ...");
                InterstitialAd interstitialAd = AdxApiImpl.getInstance().getInterstitialAd(activity);
                String slotId = "camera_mind_interstitial";
                interstitialAd.setSlotId(slotId);
                interstitialAd.setOnAdEventListener(new InterstitialAdEventListener(activity));
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                // The ad box is 30% of the screen width and 25% of its height, using integer math.
                // For example, a 1080x2340 screen gives 1080*3/10 = 324 and 2340*3/12 = 585.
                int width = displayMetrics.widthPixels * 3 / 10;
                int height = displayMetrics.heightPixels * 3 / 12;
                interstitialAd.setSlotViewSize(width, height);
                interstitialAd.load();
                activity.loadedInterstitialAd = interstitialAd;
                interstitialAd.show();
            } catch (Throwable e) {
                Log.e(TAG, "load interstitial AD failed: "+e, e);
            }
        }
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This locks the screen to portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true, 0.2f);
        immersionBar.init();
        // Binding has to happen here, before mWebview and mBannerContainerView are used below.
        ButterKnife.bind(this, getWindow().getDecorView());

        String title = getIntent().getStringExtra("title");
        // 设置webview顶部留出statusBar 的margin;
        RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams) mWebview.getLayoutParams();
        // The status bar height is cut to a whole number of pixels.
        int statusBarHeight = (int) UIUtils.getStatusBarHeight(MindTestWebViewActivity.this);
        webViewParams.setMargins(0, statusBarHeight, 0, 0);

        ActionBar.LayoutParams layoutParams =
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // The view is inflated without a parent, so the action bar layout params are passed to
        // setCustomView instead.
        View view = LayoutInflater.from(MindTestWebViewActivity.this).inflate(R.layout.mind_actionbar_layout, null);
        TextView titleTextView = view.findViewById(R.id.mind_actionbar_title);
        ImageView backImgView = view.findViewById(R.id.mind_back_img_view);
        ImageView closeImgView = view.findViewById(R.id.mind_close_img_view);
        closeImgView.setVisibility(View.VISIBLE);

        // The back button acts like the system back key: it steps back through web history, or
        // closes the screen when there is none.
        backImgView.setOnClickListener((view2)->{
            if (mWebview.canGoBack()) {
                mWebview.goBack();
            } else {
                finish();
            }
        });
        closeImgView.setOnClickListener((view2)->{
            finish();
        });

        // The activity theme must supply an action bar; otherwise this returns null and the calls
        // below fail.
        actionBar = getSupportActionBar();
        actionBar.setCustomView(view, layoutParams);
        // This call replaces all display options with custom-view only; the next lines then turn
        // on home and turn off the title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(getDrawable(R.color.white));
        titleTextView.setText("心理测试");

        actionBar.setElevation(0);


        // This uses the same lock as the static ad loaders. The ad spans the full screen width at
        // a height of 120, and is placed in the banner container.
        synchronized (MindTestWebViewActivity.this) {
            try {
                Log.i(TAG, "load small native express AD ...");
                NativeExpressAd nativeExpressAd = AdxApiImpl.getInstance().getNativeExpressAd(MindTestWebViewActivity.this);
                String slotId = "camera_mind_native";
                nativeExpressAd.setSlotId(slotId);
                nativeExpressAd.setContainerView(mBannerContainerView);
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                nativeExpressAd.setSlotViewSize(width, 120);
                nativeExpressAd.setOnAdEventListener(new NativeExpressAdEventListener(MindTestWebViewActivity.this));
                nativeExpressAd.load(1);
                loadedNativeExpressAd = nativeExpressAd;
                nativeExpressAd.show();
            } catch (Throwable e) {
                Log.e(TAG, "load small native express AD failed: "+e, e);
            }


        }
        // 应用内打开统计
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void onDestroy() {
        // A blank page is loaded and the history cleared before the view is detached and
        // destroyed. Setting the field to null makes a repeated call skip this block.
        if (mWebview != null) {
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();
            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.destroy();
            mWebview = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back press with web history is used here; otherwise the default handling runs,
        // which normally finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Returning true in both branches stops further handling of the home button.
                if (mWebview.canGoBack()) {
                    //返回网页中的上一个页面
                    mWebview.goBack();
                } else {
                    //返回 Android 的上一个页面
                    finish();
                }
                //保证不再处理事件
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mind_test_web_view;
    }

}
