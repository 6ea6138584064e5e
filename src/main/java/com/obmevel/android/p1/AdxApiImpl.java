/*
 * Holds one process-wide instance that maps slot names to their source slots and creates ad
 * objects. init must run before getSourceSlots returns anything: it parses the JSON slot table
 * from assets into mediaSlots, replacing any earlier table. Stub ads later call getSourceSlots
 * with their slot name. Both methods lock the instance, so a re-init cannot interleave with a
 * lookup.
 */
package com.obmevel.android.p1;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmevel.android.api.BannerAd;
import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.gdt.GdtBannerAd;
import com.obmevel.android.p1.ad.gdt.GdtFullScreenVideoAd;
import com.obmevel.android.p1.ad.gdt.GdtSplashAd;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.ad.stub.InterstitialAdStub;
import com.obmevel.android.p1.ad.stub.NativeExpressAdStub;
import com.obmevel.android.p1.ad.stub.RewardVideoAdStub;
import com.obmevel.android.p1.common.log.LOG;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry to the ad layer. init() reads the media's slot table (assets/adx_slots.json); each getter
 * hands out a fresh ad, since an ad loads only once.
 */
public class AdxApiImpl {

    private static final String TAG = "AdxApiImpl";
    /**
     * Asset file name, read as UTF-8 JSON holding a list of MediaSlot objects.
     */
    public static final String SLOT_TABLE = "adx_slots.json";

    private static AdxApiImpl instance;

    /** Slot name -> slot. */
    public final Map<String, MediaSlot> mediaSlots = new HashMap<>();

    /**
     * Lazily creates the single instance; the class lock stops two threads from each creating one.
     */
    public static synchronized AdxApiImpl getInstance() {
        if (instance == null) {
            instance = new AdxApiImpl();
        }
        return instance;
    }

    /** Called on first use (SplashActivity) and on later starts (MyApp); context may be either. */
    public synchronized void init(Context context, String appId, String channel, String mediaKey,
                                  boolean huaweiAdEnabled) throws Exception {
        List<MediaSlot> slots;
        // Try-with-resources closes the asset stream even when parsing throws; a missing asset or
        // bad JSON propagates out of init.
        try (Reader reader = new InputStreamReader(context.getAssets().open(SLOT_TABLE), "UTF-8")) {
            slots = new Gson().fromJson(reader, new TypeToken<List<MediaSlot>>() {}.getType());
        }
        // The table is cleared only after parsing succeeds, so a failed re-init keeps the previous
        // table.
        mediaSlots.clear();
        // Gson returns null for an empty file, which leaves the table empty.
        if (slots != null) {
            for (MediaSlot slot : slots) {
                // A duplicate slotId overwrites the earlier entry, so the last one in the file
                // wins.
                mediaSlots.put(slot.slotId, slot);
            }
        }
        LOG.i(TAG, "init: mediaKey=" + mediaKey + ", channel=" + channel + ", slots=" + mediaSlots.size());
    }

    /** The ordered source slots of a slot name; empty for an unknown name or before init. */
    public synchronized List<MediaSlot.SourceSlot> getSourceSlots(String slotId) {
        MediaSlot slot = mediaSlots.get(slotId);
        // Returns a copy, so a caller stepping through it by index is unaffected by a later init;
        // an unknown name gives an empty list, which leaves a stub no source to try.
        return slot == null || slot.sourceSlots == null ? new ArrayList<MediaSlot.SourceSlot>()
                : new ArrayList<>(slot.sourceSlots);
    }

    /**
     * Each getter returns a new object per call. Splash, banner and full-screen video come
     * straight from GDT classes, while interstitial, native express and reward video go through
     * the stub classes.
     */
    public SplashAd getSplashAd(Activity activity) {
        return new GdtSplashAd(activity);
    }

    public BannerAd getBannerAd(Activity activity) {
        return new GdtBannerAd(activity);
    }

    public InterstitialAd getInterstitialAd(Activity activity) {
        return new InterstitialAdStub(activity);
    }

    public NativeExpressAd getNativeExpressAd(Activity activity) {
        return new NativeExpressAdStub(activity);
    }

    public RewardVideoAd getRewardVideoAd(Activity activity) {
        return new RewardVideoAdStub(activity);
    }

    public FullScreenVideoAd getFullScreenVideoAd(Activity activity) {
        return new GdtFullScreenVideoAd(activity);
    }
}
