package com.syronix.android.faceswap.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it. A missing path is ignored.
     */
    public static void deleteFileOrDirectory(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
