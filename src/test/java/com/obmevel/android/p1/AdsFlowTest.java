/*
 * Robolectric tests that ad failures reach a listening screen as HandlerManager messages (201 from
 * a full-screen video ad, 301 from a native ad). They also check that a return after more than 90
 * s shows the splash container only until the splash ad fails, and that messages to fragments
 * respect the back stack. Each test starts with a new HandlerManager singleton. Delivery is driven
 * by idling the main looper, since the failures are posted there rather than delivered during the
 * load call.
 */
package com.obmevel.android.p1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.manager.HandlerManager;

import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in SDKs never fill: each ad's failure takes the app on through the app's own code (the
 * splash ad's, on a start after consent, in StartTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsFlowTest {

    /**
     * A screen that, like the ad-unlocking screens, listens on HandlerManager. It loads nothing
     * itself, so no server reply or image load outlives a test.
     */
    public static class AdScreen extends BaseActivity {
        /**
         * The what of each delivered message, in arrival order; the tests look for codes in it.
         */
        final List<Integer> messages = new ArrayList<>();

        @Override
        public int getLayoutId() {
            return R.layout.activity_user_feedback;
        }

        @Override
        public void initViews() {
        }

        @Override
        public void initData() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registers with HandlerManager after the base setup; without it onHandleMessage never
            // runs and messages stays empty.
            HandlerManager.getInstance().addCallBack(this);
        }

        @Override
        protected void onHandleMessage(Message message) {
            messages.add(message.what);
        }
    }

    public static class Page extends BaseFragment {
        /**
         * Counts lazyLoad calls, so a test can see whether message 600 made the page load again.
         */
        int loads;

        @Override
        public int getLayoutId() {
            return R.layout.activity_user_feedback;
        }

        @Override
        public void initViews(View view) {
        }

        @Override
        public void lazyLoad() {
            loads++;
        }
    }

    @Before
    public void freshHandler() {
        // Drops the singleton so each test gets a new HandlerManager, free of callbacks left by
        // earlier tests' activities.
        HandlerManager.instance = null;
    }

    private static void idle() {
        // Runs every task queued on the main looper, which Robolectric otherwise leaves pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullScreenAdFailureReachesScreenAs201() {
        AdScreen screen = Robolectric.buildActivity(AdScreen.class).setup().get();
        screen.loadFullScreenVideoAd("camera_result_unlock_fsv");
        // Nothing has arrived yet: the failure is posted, so the list fills only after idle.
        assertTrue(screen.messages.isEmpty());
        idle();
        assertTrue(screen.messages.contains(201));
    }

    @Test
    public void nativeAdFailureReachesScreenAs301() throws Exception {
        AdxApiImpl.getInstance().init(MyApp.instance, "m", "common", "m", false);
        AdScreen screen = Robolectric.buildActivity(AdScreen.class).setup().get();
        screen.loadNativeExpressAd(new FrameLayout(screen), "camera_result_native");
        idle();
        assertTrue(screen.messages.contains(301));
    }

    @Test
    public void returnAfter90sOverlayGoesWhenSplashAdFails() {
        ActivityController<AdScreen> c = Robolectric.buildActivity(AdScreen.class).setup();
        AdScreen main = c.get();
        c.pause().stop();
        // Moves the recorded stop time back 91 s, so the resume below counts as a return after
        // more than 90 s without waiting.
        BaseActivity.lastStoppedTime -= 91_000;
        c.restart().start().resume();
        // Right after resume the splash container is in rootLayout; idling lets the splash ad fail
        // and takes the container out.
        assertTrue(main.rootLayout.indexOfChild(main.splashContainer) >= 0);
        idle();
        assertTrue(main.rootLayout.indexOfChild(main.splashContainer) < 0);
    }

    @Test
    public void backFromAnotherScreenAfter90sShowsNoSplash() {
        ActivityController<AdScreen> a = Robolectric.buildActivity(AdScreen.class).setup();
        a.pause();
        // A second screen is set up while the first is paused, then the first stops: the time away
        // is spent inside the app, so even past 90 s no splash appears on return.
        ActivityController<AdScreen> b = Robolectric.buildActivity(AdScreen.class).setup();
        a.stop();
        BaseActivity.lastStoppedTime -= 91_000;
        b.pause();
        a.restart().start().resume();
        assertTrue(a.get().rootLayout.indexOfChild(a.get().splashContainer) < 0);
    }

    @Test
    public void pageOnBackStackSkips600AndADestroyedPageLeavesOthersMessages() {
        AdScreen screen = Robolectric.buildActivity(AdScreen.class).setup().get();
        FragmentManager fm = screen.getSupportFragmentManager();
        Page page = new Page();
        fm.beginTransaction().add(android.R.id.content, page).commitNow();
        // Replacing with a new Page puts the first one on the back stack;
        // executePendingTransactions applies the commit at once.
        fm.beginTransaction().replace(android.R.id.content, new Page()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        idle();
        // Baseline after the first lazy load, so the check below sees only what 600 adds.
        int loads = page.loads;
        HandlerManager.getInstance().handler.sendEmptyMessage(600);
        idle();
        assertEquals(loads, page.loads);

        // 201 is queued first, then the pop destroys the second page before the looper runs; the
        // screen still receives the 201.
        HandlerManager.getInstance().handler.sendEmptyMessage(201);
        fm.popBackStackImmediate();
        idle();
        assertTrue(screen.messages.contains(201));
    }
}
