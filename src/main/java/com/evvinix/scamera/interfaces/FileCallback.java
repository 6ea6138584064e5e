package com.evvinix.scamera.interfaces;

import java.io.File;

/** Told of a captured picture or recorded video once its file is written. */
public interface FileCallback {
    void onFileSaved(File file);
}
