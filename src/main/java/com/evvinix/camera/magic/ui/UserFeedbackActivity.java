/*
 * Feedback screen: initData fills the bound TextView with the feedback string resource. onCreate
 * builds the same custom white action bar as SettingProtocolActivity, titled from a string
 * resource, with the close button hidden and a back button that finishes the screen. It then
 * pushes the content below the bar with a top margin and reports the app start to the push
 * library.
 */
package com.evvinix.camera.magic.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

public class UserFeedbackActivity extends BaseActivity {

    @BindView(R.id.mind_feedback_info_tv)
    public TextView feedbackInfoTv;

    @BindView(R.id.mind_protocol_layout)
    public LinearLayout protocolView;

    public ActionBar actionBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_feedback;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        feedbackInfoTv.setText(R.string.feedback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        View barView = LayoutInflater.from(this).inflate(R.layout.mind_actionbar_layout, null);
        TextView tvTitle = barView.findViewById(R.id.mind_actionbar_title);
        ImageView imgView = barView.findViewById(R.id.mind_back_img_view);
        ImageView imgClose = barView.findViewById(R.id.mind_close_img_view);
        imgClose.setVisibility(View.GONE);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionBar = getSupportActionBar();
        // The custom view fills the bar because of the MATCH_PARENT, centre-gravity params built
        // above.
        actionBar.setCustomView(barView, layoutParams);
        // This replaces all display flags with custom-view display alone; the next three calls
        // turn home and title display back on.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(getDrawable(R.color.white));
        tvTitle.setText(R.string.settings_feedback);
        actionBar.setElevation(0);

        // The cast requires the protocol layout's parent to be a FrameLayout; the margin is then
        // changed in place on its existing params.
        FrameLayout.LayoutParams protocolParam = (FrameLayout.LayoutParams) protocolView.getLayoutParams();
        // Offset is the status bar height plus 50 pixels, half the extra that SettingProtocolActivity
        // uses.
        protocolParam.setMargins(0,(int) UIUtils.getStatusBarHeight(this) + 50, 0,0);

        // Called on every creation of this screen, as in SettingProtocolActivity.
        PushAgent.getInstance(this).onAppStart();
    }
}
