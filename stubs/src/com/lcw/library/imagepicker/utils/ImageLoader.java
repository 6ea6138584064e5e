// Stand-in for ImageSelector's (com.lcw.library.imagepicker, not served by any registry) image
// loader interface, which the app's GlideLoader implements.
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);

    void loadPreImage(ImageView imageView, String imagePath);

    void clearMemoryCache();
}
