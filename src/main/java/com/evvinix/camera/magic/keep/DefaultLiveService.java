/*
 * A LiveService whose start and stop callbacks do nothing.
 */
package com.evvinix.camera.magic.keep;

import com.evvinix.camera.magic.keep.config.LiveService;

public final class DefaultLiveService implements LiveService {

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
