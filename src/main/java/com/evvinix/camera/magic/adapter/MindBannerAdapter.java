/*
 * Feeds recommendation banners into the banner view. Each page is a single full-size,
 * centre-cropped ImageView that Glide fills from the item's banner URL. onCreateHolder and
 * onBindView only delegate to createHolder and bindImage, casting the holder and item to
 * ImageHolder and Recommends.
 */
package com.evvinix.camera.magic.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.Mind.Recommends;
import com.evvinix.common.lib.viewholder.ImageHolder;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * 推荐Banner的adapter
 */
public class MindBannerAdapter extends BannerAdapter {
    public MindBannerAdapter(List mDatas) {
        super(mDatas);
    }

    public void bindImage(ImageHolder holder, Recommends data) {
        ImageView imageView = holder.imageView;
        // Glide is bound to the application instance rather than the view's context, so the load
        // is not tied to any activity's lifecycle; the placeholder shows until the image arrives.
        Glide.with(MyApp.instance)
                .load(data.getBanner_url())
                .placeholder(R.mipmap.default_location_image)
                .into(imageView);
    }

    public ImageHolder createHolder(ViewGroup parent) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER_CROP fills the whole page and trims the image edges instead of letting it
        // letterbox.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindView(Object holder, Object data, int position, int size) {
        bindImage((ImageHolder) holder,(Recommends) data);
    }

    @Override
    public Object onCreateHolder(ViewGroup parent, int viewType) {
        return createHolder(parent);
    }
}
