/*
 * Reward video ad contract: load and show, then getRewarded tells whether the reward was granted.
 */
package com.obmevel.android.api;

public interface RewardVideoAd {

    void setSlotId(String slotId);

    void setOnAdEventListener(OnAdEventListener listener);

    void setNewUserProtect(boolean newUserProtect);

    void load() throws Exception;

    void show();

    boolean getRewarded();
}
