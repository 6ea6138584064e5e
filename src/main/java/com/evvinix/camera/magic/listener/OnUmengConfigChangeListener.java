/*
 * Callback with a single no-argument notification that a configuration has changed.
 */
package com.evvinix.camera.magic.listener;

public interface OnUmengConfigChangeListener {
    void onUmengConfigChange();
}
