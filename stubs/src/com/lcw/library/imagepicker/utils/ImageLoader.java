// Stand-in for ImageSelector's (com.lcw.library.imagepicker) ImageLoader interface: the library is
// not served by any Maven registry; GlideLoader implements it and the picker stand-in calls it.
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void loadImage(ImageView imageView, String imagePath);

    void loadPreImage(ImageView imageView, String imagePath);

    void clearMemoryCache();
}
