// Stand-in for ImageSelector's (com.lcw.library.imagepicker, not served by any registry) picker
// configuration singleton; member names are the ones the app calls.
package com.lcw.library.imagepicker.manager;

import com.lcw.library.imagepicker.utils.ImageLoader;

public class ConfigManager {
    private static ConfigManager instance;

    public String title;
    public boolean showCamera;
    public boolean showImage = true;
    public boolean showVideo = true;
    public boolean singleType;
    public boolean filterGif;
    /** True while the picker is a tab of the app's own gallery screen (a pick opens the swap screen). */
    public boolean openSwapOnPick;
    /** Maximum number of items to select. */
    public int maxCount = 1;
    public ImageLoader imageLoader;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** Whether a pick opens the swap screen instead of returning a result. */
    public boolean isOpenSwapOnPick() {
        return openSwapOnPick;
    }
}
