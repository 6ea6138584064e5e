/*
 * Checks rules of the ad stubs. A NativeExpressAdStub passes over sources it doesn't know, asks
 * GDT and reports each failure to its listener. The GDT full-screen, interstitial and native
 * express ads keep a show() that comes before the ad, and start again from nothing after close().
 * The slot is put straight into AdxApiImpl.mediaSlots, and listener calls are recorded through a
 * dynamic proxy.
 */
package com.obmevel.android.p1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.gdt.GdtFullScreenVideoAd;
import com.obmevel.android.p1.ad.gdt.GdtInterstitialAd;
import com.obmevel.android.p1.ad.gdt.GdtNativeExpressAd;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.ad.stub.NativeExpressAdStub;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsStubRuleTest {

    /**
     * A source slot with only its source name and position id set.
     */
    private static MediaSlot.SourceSlot source(String source, String posid) {
        MediaSlot.SourceSlot s = new MediaSlot.SourceSlot();
        s.source = source;
        s.posid = posid;
        return s;
    }

    @Test
    public void stubSkipsUnknownSourcesAndReportsTheFallbacksOwnError() {
        MediaSlot slot = new MediaSlot();
        slot.slotId = "t";
        slot.sourceSlots = Arrays.asList(source("XX", "a"), source("GDT", "p1"), source("XX", "b"));
        // Registered under the id the stub is given below, so load finds this slot.
        AdxApiImpl.getInstance().mediaSlots.put("t", slot);

        List<String> events = new ArrayList<>();
        // Records only toLoad, with its first two arguments, and onError, with the exception's
        // message; every other callback is ignored.
        OnAdEventListener l = (OnAdEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnAdEventListener.class}, (p, m, args) -> {
                    if (m.getName().equals("toLoad")) events.add("toLoad " + args[0] + " " + args[1]);
                    if (m.getName().equals("onError")) events.add("onError " + ((Exception) args[0]).getMessage());
                    return null;
                });
        NativeExpressAdStub ad = new NativeExpressAdStub(Robolectric.buildActivity(Activity.class).get());
        ad.setSlotId("t");
        ad.setOnAdEventListener(l);
        ad.load(1);
        // The unknown source is passed over; GDT's p1 is asked, and answers after load returns.
        assertEquals(Arrays.asList("toLoad GDT p1"), events);

        // Runs GDT's answer, which was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // GDT's no-ad, then the fallback's own error: no source slot is left.
        assertEquals(3, events.size());
        // Only the start of GDT's error message is fixed; the last entry follows once the second
        // unknown source is passed over as well.
        assertTrue(events.get(1).startsWith("onError load AD failed"));
        assertEquals("onError no suitable source slot", events.get(2));
    }

    @Test
    public void showRightAfterLoadIsKeptUntilTheAdArrives() {
        GdtFullScreenVideoAd ad = new GdtFullScreenVideoAd(Robolectric.buildActivity(Activity.class).get());
        ad.setSlotId("x");
        ad.load();
        ad.show();
        // load() made the SDK object at once on the main thread, so show() is remembered for onADReceive.
        assertTrue(ad.showWhenReady);
    }

    @Test
    public void gdtAdsLoadAfreshAfterClose() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        GdtInterstitialAd inter = new GdtInterstitialAd(activity);
        inter.setSlotId("x");
        inter.load();
        inter.show();
        // The listener's constructor takes the enclosing ad, as an inner class's does, and is
        // opened by reflection; calling onADReceive on it delivers an arrived ad before close.
        Constructor<?> c = GdtInterstitialAd.MyUnifiedInterstitialADListener.class.getDeclaredConstructor(GdtInterstitialAd.class);
        c.setAccessible(true);
        ((UnifiedInterstitialADListener) c.newInstance(inter)).onADReceive();
        // close then load starts a new request; the show() made before close must not carry over
        // to it.
        inter.close();
        inter.load();
        // The new ad has not arrived: it is not shown, nor shown by itself when it does.
        assertFalse(inter.isLoaded());
        assertFalse(inter.showWhenReady);

        GdtNativeExpressAd express = new GdtNativeExpressAd(activity);
        express.setSlotId("x");
        express.load(1);
        // The SDK object made by the first load, kept to compare by identity.
        Object first = express.nativeExpressAd;
        express.close();
        express.load(1);
        // After close, load builds a new SDK object instead of reusing the first.
        assertNotSame(first, express.nativeExpressAd);
    }
}
