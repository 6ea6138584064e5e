/*
 * Checks how the main screen's rows are built from the server's main data. mainList puts a channel
 * into the app's meta-data, sends the main request through the app's Retrofit service and passes
 * the reply to CommonViewModel.buildMainList, blocking on both steps. The tests read the camera
 * row at index 3 and the wallpaper row at index 5. The last test binds MainAdapter holders twice
 * to see that a newly created holder gets the refreshed list.
 */
package com.evvinix.camera.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvinix.camera.magic.ui.fragment.ItemMainAdapter;
import com.evvinix.camera.magic.ui.fragment.MainAdapter;
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.common.lib.bean.MainBean;
import com.evvinix.common.lib.bean.MainDataBean;
import com.evvinix.common.lib.bean.WallPaperBean;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.common.lib.utils.SPUtil;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenListRulesTest {

    /**
     * The channel is written into the package info before the request so that the list is built
     * for that channel. Each call sends a new request and returns a new list, so a test may change
     * the result without touching later calls.
     */
    private static List<MainBean> mainList(String channel) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
        ApiServer.forApp();
        RetrofitFactory factory = RetrofitFactory.getInstance();
        MainDataBean bean = RetrofitFactory.apiService.getMainData(factory.createJsonBody(factory.buildBaseParams().toString())).blockingFirst();
        // The unchecked casts assume that buildMainList yields an Observable whose first item is
        // the row list.
        return (List<MainBean>) ((Observable) CommonViewModel.buildMainList(bean)).blockingFirst();
    }

    @Test
    public void protectPeriodDropsTheCamerasAt8And9() throws Exception {
        // MyApp stored first_init_time at this start, so a huawei channel is in its protect period.
        List<FaceBean> cameras = mainList("huawei").get(3).getFaceBeans();
        // The channel in its protect period gets two fewer cameras than the 12 of the other
        // channel. With items 8 and 9 gone, index 8 holds the camera that followed them.
        assertEquals(10, cameras.size());
        assertEquals("change_bg", cameras.get(8).getFaceId());
        assertEquals(12, mainList("official").get(3).getFaceBeans().size());
    }

    @Test
    public void paidWallpapersAreLockedUntilUnlocked() throws Exception {
        // The stored JSON array names the one paid id that the assertion at index 4 expects to be
        // unlocked.
        SPUtil.getInstance().putString("wallpaper", "[\"w5\"]");
        List<WallPaperBean> wallpapers = mainList("official").get(5).getWallPaperBeans();
        assertFalse(wallpapers.get(0).getLockFlag()); // free
        assertTrue(wallpapers.get(3).getLockFlag()); // paid
        assertFalse(wallpapers.get(4).getLockFlag()); // paid, unlocked
    }

    @Test
    public void wallpaperRowTakesTheRefreshedListOnAFreshHolder() throws Exception {
        MainAdapter adapter = new MainAdapter(null, new ItemMainAdapter(null));
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        adapter.setList(mainList("official"));
        // Binding position 5 with a view type 3 holder sets up the wallpaper adapter. After
        // setList, the second bind checks that a new holder gets that same adapter with 5 items,
        // one fewer than the 6 the server sends.
        adapter.bindViewHolder(adapter.createViewHolder(parent, 3), 5);
        List<MainBean> refreshed = mainList("official");
        // Removing the first wallpaper makes the refreshed count differ from the first list, so a
        // count of 5 shows that the new data reached the adapter.
        refreshed.get(5).getWallPaperBeans().remove(0);
        adapter.setList(refreshed);
        BaseViewHolder fresh = (BaseViewHolder) adapter.createViewHolder(parent, 3);
        adapter.bindViewHolder(fresh, 5);
        assertSame(adapter.wallPaperAdapter, ((RecyclerView) fresh.getView(R.id.list)).getAdapter());
        assertEquals(5, adapter.wallPaperAdapter.getData().size());
        // Runs the same check for the banner row: view type 0 at position 0, bound on a first
        // holder and again on a fresh one, must share bannerAdapter.
        adapter.bindViewHolder(adapter.createViewHolder(parent, 0), 0);
        BaseViewHolder freshBanner = (BaseViewHolder) adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(freshBanner, 0);
        assertSame(adapter.bannerAdapter, ((com.youth.banner.Banner) freshBanner.getView(R.id.banner)).getAdapter());
    }
}
