/*
 * Drives MainActivity against the replacement API server with a fixed ANDROID_ID, covering tab
 * switching, the exit ad on back press, the settings links and the home tab. setUp starts the
 * server before it builds the activity, so the activity's first requests reach that server.
 * tearDown runs pause, stop and destroy in that order after each test. Messages go through the
 * shared HandlerManager handler and take effect only after the main looper is idled.
 */
package com.evvinix.camera.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.evvinix.camera.magic.ui.SettingProtocolActivity;
import com.evvinix.camera.magic.ui.camerabase.beauty.SoftenBeautyActivity;
import com.evvinix.camera.magic.ui.UserFeedbackActivity;
import com.evvinix.camera.magic.ui.fragment.MainFragment;
import com.evvinix.common.lib.bean.MainBean;
import com.evvinix.common.lib.manager.HandlerManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.forApp();
        // This ANDROID_ID comes back as the uid field of the main request, which the last test
        // checks.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void tabClickAndMessages10And11SwitchPages() {
        // Clicking title 3 selects page 3 at once. Messages 10 and 11 reach the pager only after
        // the looper runs, and they select pages 1 and 2.
        assertEquals(4, activity.pagerAdapter.getCount());
        ((View) activity.commonNavigator.getPagerTitleView(3)).performClick();
        assertEquals(3, activity.viewPager.getCurrentItem());
        HandlerManager.getInstance().handler.sendEmptyMessage(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.viewPager.getCurrentItem());
        HandlerManager.getInstance().handler.sendEmptyMessage(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.viewPager.getCurrentItem());
    }

    @Test
    public void backLoadsTheExitAdAndFinishesOnlyWhenThatAdFails() {
        // Another screen's exit ad (SoftenBeautyActivity's) does not close the main screen.
        HandlerManager.getInstance().handler.sendEmptyMessage(203);
        shadowOf(Looper.getMainLooper()).idle();
        // This is checked before any back press, so the same message closes the screen only after
        // the screen has loaded its own exit ad.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Back press does not finish the activity at once. It creates the full-screen video ad
        // with the exit position id, and the activity finishes only after the looper delivers that
        // ad's failure.
        assertEquals("camera_exit_fullscreenvideo", ((com.obmevel.android.p1.ad.common.BasicAd) activity.fullScreenVideoAd).mPosId);
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle(); // the stand-in fills no ad: 203
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsOpenTheAgreementOnTheServerAndTheFeedbackPage() {
        // Tab 3 holds the settings items. Idling lets its fragment attach, so findViewById can
        // find them.
        activity.onTabItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.item_user_agreement).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement URL is built from the server address, so it must begin with the running
        // server's url.
        assertEquals(server.url + "/api/camera/agreement", agreement.getStringExtra("url"));
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        activity.findViewById(R.id.item_feedback).performClick();
        assertEquals(UserFeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeTabIsFilledFromServerAndAFeatureOpensItsScreen() throws Exception {
        // The home fragment fills its adapter asynchronously. await idles the main looper until
        // rows appear and fails if they never do.
        MainFragment home = (MainFragment) activity.fragments.get(0);
        WallmindMindTest.await(() -> !home.mainAdapter.getData().isEmpty());
        List<MainBean> rows = home.mainAdapter.getData();
        // Expects six rows: a banner with 3 items, icons with 4, cameras with 12, a title row and
        // 6 wallpapers. The row at index 2 is not checked.
        assertEquals(6, rows.size());
        assertEquals(3, rows.get(0).getBannerBeans().size());
        assertEquals(4, rows.get(1).getIconsBeans().size());
        assertEquals(12, rows.get(3).getFaceBeans().size());
        assertEquals("壁纸", rows.get(4).getTitle());
        assertEquals(6, rows.get(5).getWallPaperBeans().size());
        // Clicking item 1 of the item adapter starts SoftenBeautyActivity and passes that
        // feature's faceId.
        home.itemAdapter.getOnItemClickListener().onItemClick(home.itemAdapter, home.recyclerView, 1);
        Intent feature = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoftenBeautyActivity.class.getName(), feature.getComponent().getClassName());
        assertEquals("swap_face", feature.getStringExtra("faceId"));
        // requests holds the JSON body the server received for this path. These assertions check
        // the base parameters that the app sent with the main request.
        JsonObject request = server.requests.get("api/camera/main");
        assertEquals("camera", request.get("channel").getAsString());
        assertEquals("app", request.get("clientType").getAsString());
        assertEquals("YOUR_MEDIA_KEY", request.get("mediaKey").getAsString());
        assertEquals("device-1", request.get("uid").getAsString());
    }
}
