/*
 * Full-screen video ad contract: set slot, listener, orientation and size, then load, show and
 * close, with isLoaded reporting readiness.
 */
package com.obmevel.android.api;

public interface FullScreenVideoAd {

    void setSlotId(String slotId);

    void setOnAdEventListener(OnAdEventListener listener);

    void setNewUserProtect(boolean newUserProtect);

    void setOrientation(int screenMode);

    void setSlotViewSize(int width, int height);

    void load() throws Exception;

    void show();

    void close();

    boolean isLoaded();
}
