// Stand-in for ImageSelector's (com.lcw.library.imagepicker, not served by any registry) selection
// singleton; member names are the ones the app calls.
package com.lcw.library.imagepicker.manager;

import java.util.ArrayList;

public class SelectionManager {
    private static SelectionManager instance;
    private final ArrayList<String> selectPaths = new ArrayList<>();

    /** getInstance */
    public static synchronized SelectionManager b() {
        if (instance == null) {
            instance = new SelectionManager();
        }
        return instance;
    }

    /** addImageToSelectList: false when the maximum is reached. */
    public boolean a(String path) {
        if (selectPaths.contains(path)) {
            return selectPaths.remove(path);
        }
        if (selectPaths.size() >= Math.max(1, ConfigManager.b().g)) {
            return false;
        }
        return selectPaths.add(path);
    }

    /** getSelectPaths */
    public ArrayList<String> c() {
        return selectPaths;
    }

    /** removeAll */
    public void e() {
        selectPaths.clear();
    }
}
