/*
 * Serves a caller-supplied list of fragments to a view pager by position. The list is kept by
 * reference, so the page count and the pages follow whatever the list holds each time the pager
 * asks.
 */
package com.evvinix.scamera.qualetra.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment适配器
 */

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;

    public MainFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
