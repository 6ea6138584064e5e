/*
 * Shows a document page in a WebView under a custom action bar. The caller passes "title" and
 * "url" extras, as FirstActivity's openers do. getLayoutId, initViews and initData are hooks for
 * the base class: initViews loads the URL into the ButterKnife-bound WebView, and initData does
 * nothing. onCreate builds a white bar whose back button finishes the screen and pushes the
 * content below it.
 */
package com.evvinix.camera.magic.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;

import com.umeng.message.PushAgent;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.utils.UIUtils;

import android.content.pm.ActivityInfo;

public class SettingProtocolActivity extends BaseActivity {

    @BindView(R.id.web_view)
    public WebView webView;

    @BindView(R.id.mind_protocol_layout)
    public LinearLayout protocolView;

    public String title;
    public ActionBar actionBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_protocol_detail;
    }

    @Override
    public void initViews() {
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Read before the bar is built; a missing extra leaves the title text empty.
        title = getIntent().getStringExtra("title");

        // MATCH_PARENT in both directions with centre gravity makes the custom bar fill the action
        // bar area.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        // Inflated without a parent; the layout params are supplied when it is installed with
        // setCustomView.
        View barView = LayoutInflater.from(this).inflate(R.layout.mind_actionbar_layout, null);
        TextView tvTitle = barView.findViewById(R.id.mind_actionbar_title);
        ImageView imgView = barView.findViewById(R.id.mind_back_img_view);
        ImageView imgClose = barView.findViewById(R.id.mind_close_img_view);
        // Only the back arrow stays usable on this screen.
        imgClose.setVisibility(View.GONE);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Requires a theme that provides a support action bar, since the result is used without a
        // check.
        actionBar = getSupportActionBar();
        actionBar.setCustomView(barView, layoutParams);
        // setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM alone, so the
        // three calls after it switch home and title display back on alongside the custom view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(getDrawable(R.color.white));
        tvTitle.setText(title);
        actionBar.setElevation(0);

        FrameLayout.LayoutParams protocolParam = (FrameLayout.LayoutParams) protocolView.getLayoutParams();
        // Pushes the content below the custom bar by the status bar height plus 100 pixels. The params
        // are changed in place before the first layout, so they apply without calling
        // setLayoutParams.
        protocolParam.setMargins(0,(int) UIUtils.getStatusBarHeight(this) + 100, 0,0);

        // Reports the app start to the push messaging library each time this screen is created, as
        // UserFeedbackActivity also does.
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void initData() {

    }
}
