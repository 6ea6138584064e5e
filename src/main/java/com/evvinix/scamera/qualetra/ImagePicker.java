/*
 * Collects picker settings and then starts the picker screen. Each setter writes one field on
 * ConfigManager.getInstance() and returns this, so calls chain into pickImages. pickImages clears
 * the earlier selection in SelectionManager, sets openSwapOnPick to false and starts
 * ImagePickerActivity for a result. Other settings from earlier chains are not reset here, so a
 * caller must set again any option it needs to be different.
 */
package com.evvinix.scamera.qualetra;

import android.app.Activity;
import android.content.Intent;

import com.lcw.library.imagepicker.activity.ImagePickerActivity;
import com.lcw.library.imagepicker.manager.ConfigManager;
import com.lcw.library.imagepicker.manager.SelectionManager;
import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * The app's front over the ImageSelector picker: a chained configuration, then pickImages starts
 * the picker, which returns RESULT_OK with the ArrayList&lt;String&gt; extra "selectItems".
 */
public class ImagePicker {
    /**
     * Created lazily by getInstance. The method is synchronized, so two threads calling it for the
     * first time get the same object.
     */
    private static ImagePicker instance;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public ImagePicker setTitle(String title) {
        ConfigManager.getInstance().title = title;
        return this;
    }

    public ImagePicker showCamera(boolean show) {
        ConfigManager.getInstance().showCamera = show;
        return this;
    }

    public ImagePicker showImage(boolean show) {
        ConfigManager.getInstance().showImage = show;
        return this;
    }

    public ImagePicker showVideo(boolean show) {
        ConfigManager.getInstance().showVideo = show;
        return this;
    }

    /**
     * The setShow* methods delegate to the short-named setters, so both spellings write the same
     * ConfigManager fields.
     */
    public ImagePicker setShowCamera(boolean show) {
        return showCamera(show);
    }

    public ImagePicker setShowImage(boolean show) {
        return showImage(show);
    }

    public ImagePicker setShowVideo(boolean show) {
        return showVideo(show);
    }

    public ImagePicker filterGif(boolean filter) {
        ConfigManager.getInstance().filterGif = filter;
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        ConfigManager.getInstance().maxCount = maxCount;
        return this;
    }

    public ImagePicker setSingleType(boolean singleType) {
        ConfigManager.getInstance().singleType = singleType;
        return this;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        ConfigManager.getInstance().imageLoader = imageLoader;
        return this;
    }

    /** Only pictures, no videos. */
    public ImagePicker setCameraOnly(boolean cameraOnly) {
        // Passing false leaves showVideo as it was rather than turning videos back on;
        // showVideo(true) or showMultiTypes(true) does that.
        if (cameraOnly) {
            ConfigManager.getInstance().showVideo = false;
        }
        return this;
    }

    public ImagePicker setCompressEnabled(boolean enabled) {
        return this;
    }

    public ImagePicker showTime(boolean show) {
        return this;
    }

    public ImagePicker setPersist(boolean persist) {
        return this;
    }

    public ImagePicker setSlideSelect(boolean slideSelect) {
        return this;
    }

    public ImagePicker showMultiTypes(boolean show) {
        // Images are always turned on here; the argument only decides whether videos are listed
        // next to them.
        ConfigManager.getInstance().showImage = true;
        ConfigManager.getInstance().showVideo = show;
        return this;
    }

    public ImagePicker setCrop(boolean crop) {
        return this;
    }

    public void pickImages(Activity activity, int requestCode) {
        ConfigManager.getInstance().openSwapOnPick = false;
        // Clearing first makes the picker open with nothing preselected from an earlier pick.
        SelectionManager.getInstance().removeAll();
        // The picked paths come back in the activity's onActivityResult under the same
        // requestCode.
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }
}
