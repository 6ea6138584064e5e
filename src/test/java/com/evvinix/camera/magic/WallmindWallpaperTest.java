/*
 * Tests the wallpaper tab and WallpaperActivity against the replacement API server: page numbers
 * derived from item offsets, category tabs with paged lists, and a retry after a failed page. It
 * also covers the lock on paid wallpapers and the stored unlock, paging inside the viewer, and
 * save, set and share. bean builds wallpapers whose url points at the server's files path, so
 * saving downloads from that server. clearFileProviderRoots runs after each test, and the save
 * test also calls it first.
 */
package com.evvinix.camera.magic;

import static com.evvinix.camera.magic.WallmindMindTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evvinix.camera.magic.service.VideoLiveWallpaper2;
import com.evvinix.camera.magic.ui.fragment.TabFragment;
import com.evvinix.camera.magic.ui.fragment.WallPaperListFragment;
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel;
import com.evvinix.camera.magic.ui.wallpaper.WallpaperActivity;
import com.evvinix.common.lib.bean.WallPaperBean;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.common.lib.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WallmindWallpaperTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.forApp();
        Settings.Secure.putString(MyApp.instance.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @Test
    public void itemOffsetGivesOneBasedPageRoundingPartialPagesUp() {
        // The page is the offset divided by 20, rounded up, plus one. So 0 gives 1, 20 gives 2, 40
        // gives 3, and 45 gives 3 plus 1, which is 4.
        int[][] cases = {{0, 1}, {20, 2}, {40, 3}, {45, 4}};
        for (int[] c : cases) {
            // Each case uses a new view model, so no earlier load affects its page index.
            CommonViewModel viewModel = new CommonViewModel();
            viewModel.loadWallpapers("c1", c[0]);
            assertEquals(c[1], viewModel.getPageIndex());
        }
    }

    @Test
    public void wallpaperTabListsTheServersCategoriesAndPagesOfWallpapers() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TabFragment tab = new TabFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The server sends three categories, and the titles fill in asynchronously.
        await(() -> tab.titles.size() == 3);
        assertEquals(Arrays.asList("风景", "动漫", "动物"), tab.titles);
        assertEquals(3, tab.pagerAdapter.getCount());

        WallPaperListFragment page = (WallPaperListFragment) tab.fragments.get(0);
        // The first page holds 20 wallpapers, all in category c1.
        await(() -> page.wallPapers.size() == 20);
        assertEquals("c1", page.wallPapers.get(0).getCategory());
        // Scrolling near the end asks for the next page from the item count.
        page.loading = true;
        // loading is set by hand, as the scroll handler would set it before asking. 20 items give
        // page 2, and that page brings 6 more, 26 in all.
        page.viewModel.loadWallpapers(page.category, page.wallPapers.size());
        await(() -> page.wallPapers.size() == 26 && !page.loading);
        assertEquals(2, server.requests.get("api/camera/wallpapers").get("pageIndex").getAsInt());

        // A failed page clears the loading flag, so a later scroll asks again.
        SPUtil.getInstance().putString("server_address", "http://127.0.0.1:9");
        // With the server address changed and the cached Retrofit instance dropped, the next
        // request builds a new client for that address.
        RetrofitFactory.instance = null;
        page.loading = true;
        page.viewModel.loadWallpapers(page.category, page.wallPapers.size());
        // Only the clearing of loading is checked, so the 26 items from before stay in the list.
        await(() -> !page.loading);

        // Clicking item 2 opens the viewer at position 2 with all 26 wallpapers loaded so far.
        page.adapter.getOnItemClickListener().onItemClick(page.adapter, page.recyclerView, 2);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("position", -1));
        assertEquals(26, open.getParcelableArrayListExtra("list").size());
    }

    /**
     * Passes the given beans as the list extra and runs the activity through setup.
     */
    private WallpaperActivity open(WallPaperBean... beans) {
        Intent intent = new Intent(MyApp.instance, WallpaperActivity.class)
                .putParcelableArrayListExtra("list", new ArrayList<>(Arrays.asList(beans)));
        return Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
    }

    @Test
    public void paidWallpaperIsLockedUntilTheUnlockAdClosesThenStaysUnlocked() {
        WallpaperActivity activity = open(bean("w-paid", 1), bean("w-free", 0));
        // The bean with costType 1 starts locked and the one with costType 0 starts free.
        assertTrue(activity.wallPapers.get(0).getLockFlag());
        assertFalse(activity.wallPapers.get(1).getLockFlag());
        assertEquals(View.VISIBLE, activity.lockWallpaper.getVisibility());

        // 200: the unlock ad was closed, so the unlock is stored and the next opening shows it free.
        activity.onMessage(Message.obtain(null, 200));
        // After message 200, the wallpaper on screen is unlocked and the unlock layout appears. A
        // new viewer for the same id starts unlocked, which shows that the unlock was stored.
        assertFalse(activity.wallPapers.get(0).getLockFlag());
        assertEquals(View.VISIBLE, activity.unlockLayout.getVisibility());
        assertFalse(open(bean("w-paid", 1)).wallPapers.get(0).getLockFlag());
    }

    @Test
    public void afterTheNextPageArrivesTheActionsStayOnTheWallpaperOnScreen() throws Exception {
        Intent intent = new Intent(MyApp.instance, WallpaperActivity.class)
                .putParcelableArrayListExtra("list", new ArrayList<>(Arrays.asList(bean("w-paid", 1), bean("w-free", 0))));
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        // The viewer starts at position 0.
        assertEquals(0, activity.currentPosition);
        // Swiping to the last wallpaper settles the pager there, which asks for the next page.
        activity.mRecyclerView.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Reports the idle scroll state directly after the scroll. This is the step that records
        // position 1 and asks for the next page.
        activity.layoutManager.onScrollStateChanged(androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE);
        await(() -> activity.wallPapers.size() > 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the next page is appended, the position stays at 1 and the lock view is gone, since
        // the wallpaper there is free.
        assertEquals(1, activity.currentPosition);
        assertEquals(View.GONE, activity.lockWallpaper.getVisibility());
    }

    @Test
    public void saveDownloadsTheFileThenSetStartsThePickerAndShareTheChooser() throws Exception {
        // Robolectric puts the public Pictures folder outside its external storage folder, as no
        // device does.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory("Pictures").getParentFile().toPath());
        // Clears the cached roots so FileProvider uses the storage folder set just above.
        clearFileProviderRoots();
        WallpaperActivity activity = open(bean("w-save", 0));
        File file = new File(activity.saveDir, "w-save.jpg");
        // Deletes any earlier file, so a length above 0 proves that this save downloaded it.
        file.delete();
        activity.saveWallpaper.performClick();
        // pendingAction goes back to -1 once the save has finished.
        await(() -> file.length() > 0 && activity.pendingAction == -1);

        activity.setWallpaper.performClick();
        // Setting the wallpaper stores the saved file's path, which the live wallpaper engines
        // read, then starts the live wallpaper picker for VideoLiveWallpaper2.
        assertEquals(file.getPath(), SPUtil.getInstance().getString("path"));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(VideoLiveWallpaper2.class.getName(), activity.liveWallpaperService);

        // The system chooser, which Robolectric's package manager does not know.
        android.content.ComponentName chooserActivity = new android.content.ComponentName("android", "com.android.internal.app.ChooserActivity");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering the chooser lets the share click resolve its intent, so the start is
        // recorded.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooserActivity);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooserActivity, filter);
        activity.ivShare.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    /** FileProvider keeps its roots in a static cache, which outlives each test's storage folder. */
    @After
    public void clearFileProviderRoots() throws Exception {
        // Reads the private static field by reflection and clears its map in place, so the next
        // test builds new roots.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * type 2 and category c1 are fixed. The url ends in the id plus .jpg, so the saved file is
     * named after the id.
     */
    private WallPaperBean bean(String id, int costType) {
        WallPaperBean bean = new WallPaperBean();
        bean.id = id;
        bean.costType = costType;
        bean.type = 2;
        bean.category = "c1";
        bean.url = server.url + "/files/wallpaper/" + id + ".jpg";
        return bean;
    }
}
