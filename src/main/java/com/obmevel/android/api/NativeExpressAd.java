package com.obmevel.android.api;

import android.view.ViewGroup;

public interface NativeExpressAd {

    void setSlotId(String slotId);

    void setOnAdEventListener(OnAdEventListener listener);

    void setNewUserProtect(boolean newUserProtect);

    void setContainerView(ViewGroup container);

    void setSlotViewSize(int width, int height);

    /**
     * Declares no checked exception: NativeExpressAdStub rethrows its "no suitable source slot"
     * unchecked.
     */
    void load(int count);

    void show();

    void close();
}
