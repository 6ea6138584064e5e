// Stand-in for ImageSelector's (com.lcw.library.imagepicker, not served by any registry) selection
// singleton; member names are the ones the app calls.
package com.lcw.library.imagepicker.manager;

import java.util.ArrayList;

public class SelectionManager {
    private static SelectionManager instance;
    private final ArrayList<String> selectPaths = new ArrayList<>();

    public static synchronized SelectionManager getInstance() {
        if (instance == null) {
            instance = new SelectionManager();
        }
        return instance;
    }

    /** False when the maximum is reached. */
    public boolean addImageToSelectList(String path) {
        if (selectPaths.contains(path)) {
            return selectPaths.remove(path);
        }
        if (selectPaths.size() >= Math.max(1, ConfigManager.getInstance().maxCount)) {
            return false;
        }
        return selectPaths.add(path);
    }

    public ArrayList<String> getSelectPaths() {
        return selectPaths;
    }

    public void removeAll() {
        selectPaths.clear();
    }
}
