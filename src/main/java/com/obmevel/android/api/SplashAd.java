/*
 * Splash ad contract: set slot, listener, container and skip view, then load; no separate show
 * call is declared.
 */
package com.obmevel.android.api;

import android.view.ViewGroup;
import android.widget.TextView;

public interface SplashAd {

    void setSlotId(String slotId);

    void setOnAdEventListener(OnAdEventListener listener);

    void setNewUserProtect(boolean newUserProtect);

    void setContainerView(ViewGroup container);

    void setSkipView(TextView skipView);

    void load() throws Exception;
}
