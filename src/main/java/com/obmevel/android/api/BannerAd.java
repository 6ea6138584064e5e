/*
 * Banner ad contract: set slot, listener, container and size, then load a count of ads, refresh or
 * close.
 */
package com.obmevel.android.api;

import android.view.ViewGroup;

public interface BannerAd {

    void setSlotId(String slotId);

    void setOnAdEventListener(OnAdEventListener listener);

    void setNewUserProtect(boolean newUserProtect);

    void setContainerView(ViewGroup container);

    void setSlotViewSize(int width, int height);

    void load(int count);

    void refresh();

    void close();
}
