/*
 * Supplies banner pages from a list of BannerBean items. onCreateHolder builds a full-size
 * FrameLayout that wraps one ImageView and hands it to BannerHolder. onBindView casts the holder
 * and item back to their types and lets GlideLoader fill the image from the item's image URL. The
 * banner library creates a holder before binding it, so binding relies on the view tree built
 * here.
 */
package com.evvinix.camera.magic.adapter;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.utils.GlideLoader;
import com.evvinix.common.lib.bean.BannerBean;
import com.evvinix.common.lib.viewholder.BannerHolder;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BannerImageAdapter extends BannerAdapter {
    //创建Glide加载图片工具
    public GlideLoader glideLoader = new GlideLoader();
    /**
     * The list is raw-typed, so nothing checks at compile time that it holds only BannerBean
     * items.
     */
    public BannerImageAdapter(List mDatas) {
        super(mDatas);
    }

    /**
     * 绑定数据
     * @param holder
     * @param data
     */
    public void bindImage(BannerHolder holder, BannerBean data) {
        glideLoader.loadImage(holder.imageView,data.getImgUrl());
    }

    /**
     * 创建holder
     * @param parent
     * @return
     */
    public BannerHolder createHolder(ViewGroup parent) {
        FrameLayout frameLayout = new FrameLayout(parent.getContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // BannerHolder receives only the frame layout, and the image view inside it carries the
        // fixed id iv_tabicon.
        imageView.setId(R.id.iv_tabicon);
        frameLayout.addView(imageView);
        return new BannerHolder(frameLayout);
    }
    /**
     * 设置holder model的抽象方法
     *
     * @param holder
     * @param data
     * @param position
     * @param size
     */
    @Override
    public void onBindView(Object holder, Object data, int position, int size) {
       // Both casts throw ClassCastException if the list holds anything other than BannerBean or
       // the holder did not come from createHolder.
       bindImage((BannerHolder) holder,(BannerBean)data);
    }

    /**
     * 创建holder
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public Object onCreateHolder(ViewGroup parent, int viewType) {
        return createHolder(parent);
    }
}
