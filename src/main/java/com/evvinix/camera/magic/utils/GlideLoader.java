/*
 * Implements the image picker's ImageLoader with Glide. loadImage center-crops over a placeholder,
 * and loadPreImage loads the image with no extra options.
 */
package com.evvinix.camera.magic.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvinix.camera.magic.R;
import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * Loads images with Glide, for the banners and for the image picker.
 */
public class GlideLoader implements ImageLoader {
    /**
     * Shared by every loadImage call. The field is public, so replacing it changes all later
     * loads.
     */
    public RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.default_location_image);

    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext()).load(imagePath).apply(options).into(imageView);
    }

    @Override
    public void loadPreImage(ImageView imageView, String imagePath) {
        // No options are applied here, so the preview gets neither the crop nor the placeholder.
        Glide.with(imageView.getContext()).load(imagePath).into(imageView);
    }

    @Override
    public void clearMemoryCache() {
    }
}
