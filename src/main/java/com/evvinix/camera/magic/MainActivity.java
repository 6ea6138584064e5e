package com.evvinix.camera.magic;

import com.evvinix.common.lib.base.BaseActivity;

public class MainActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }
}
