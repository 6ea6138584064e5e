/*
 * Covers the mind tab and its screens against the replacement API server: MindFragment's rows and
 * its first page of further items, the quality row adapter, and the order in which tabs and list
 * data arrive. It also covers the category and test lists in MindTestListActivity and the test
 * page in MindTestWebViewActivity. await is the shared wait for asynchronous replies, and the main
 * screen and wallpaper tests use it too. Fragments are hosted in a plain AppCompatActivity so they
 * attach and start their loads.
 */
package com.evvinix.camera.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinix.camera.magic.ui.fragment.MindFragment;
import com.evvinix.camera.magic.ui.fragment.MindQualityItemAdapter;
import com.evvinix.camera.magic.ui.fragment.bean.MindTabBean;
import com.evvinix.camera.magic.ui.mindtest.MindTestListActivity;
import com.evvinix.camera.magic.ui.mindtest.MindTestWebViewActivity;
import com.evvinix.common.lib.bean.Mind.Content.MindData;
import com.evvinix.common.lib.bean.Mind.Qualities;
import com.evvinix.common.lib.manager.HandlerManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WallmindMindTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.forApp();
        Settings.Secure.putString(MyApp.instance.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /** Lets the main looper run until done holds, as replies of the replacement server arrive there. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 800 rounds of 25 ms, about 20 seconds. If done still does not hold after
        // that, the final assertion fails.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * commitNow attaches the fragment at once, so its view and its loads exist when this method
     * returns.
     */
    private MindFragment hostedMindFragment() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MindFragment fragment = new MindFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Returns the first tab with the given item type, or null if no tab has it. Only the wait
     * below checks for null; the later rows are read directly.
     */
    private static MindTabBean row(MindFragment fragment, int type) {
        for (MindTabBean bean : fragment.getTabs()) {
            if (bean.itemType == type) return bean;
        }
        return null;
    }

    @Test
    public void mindTabShowsTheServersRowsAndTheFirstPageOfMore() throws Exception {
        MindFragment fragment = hostedMindFragment();
        // Row 7 gets its content separately from the tabs, so the wait is on that content and not
        // only on the row being present.
        await(() -> row(fragment, 7) != null && row(fragment, 7).content != null);
        assertEquals(3, row(fragment, 0).bannerList.size());
        assertEquals(8, row(fragment, 1).categoriesList.size());
        assertEquals(5, row(fragment, 3).popularsList.size());
        assertEquals(12, row(fragment, 7).content.size());
        // The first topics request must ask for page 1.
        assertEquals(1, server.requests.get("api/mind/topics").get("page_index").getAsInt());
        // The adapter shows one item for each tab.
        assertEquals(fragment.getTabs().size(), fragment.mindAdapter.getItemCount());

        // A category opens its list.
        fragment.categoryAdapter.getOnItemClickListener().onItemClick(fragment.categoryAdapter, fragment.recyclerView, 1);
        // Clicking category 1 starts MindTestListActivity with content type 1 and the clicked
        // category's id, 2.
        Intent list = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(MindTestListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("mind_content_type", 0));
        assertEquals(2, list.getIntExtra("categoryid", 0));
    }

    @Test
    public void qualityRowsShowTheirTest() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        MindQualityItemAdapter adapter = new MindQualityItemAdapter() {};
        // The adapter is set on a list inside the hosting activity, so its rows are laid out and
        // bound once the looper idles.
        list.setAdapter(adapter);
        // Gson fills only title and players, and the row must show the title.
        adapter.setList(java.util.Arrays.asList(new Gson().fromJson("{title:'t',players:3}", Qualities.class)));
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t", ((TextView) list.getChildAt(0).findViewById(R.id.mind_test_title)).getText().toString());
    }

    @Test
    public void tabsAndListDataAttachTheListWhicheverArrivesFirst() {
        // Two items with a total of 2 make one complete set of list data.
        MindData data = new Gson().fromJson("{list:[{name:'a'},{name:'b'}],total:2}", MindData.class);
        MindTabBean list = new MindTabBean(7, "more");
        java.util.List<MindTabBean> tabs = java.util.Arrays.asList(new MindTabBean(6, "更多推荐"), list);

        MindFragment listFirst = hostedMindFragment();
        // Here the list data arrives before the tabs. The fragment must keep the data and hand
        // that same list to the type 7 tab once the tabs arrive.
        listFirst.onListDataChanged(data);
        listFirst.onTabsChanged(tabs);
        // assertSame requires the tab to hold the fragment's own list object, not an equal copy.
        assertSame(listFirst.getListItems(), list.content);
        assertEquals(2, list.content.size());

        MindFragment tabsFirst = hostedMindFragment();
        MindTabBean list2 = new MindTabBean(7, "more");
        // The reverse order, tabs first and then data, must give the same result.
        tabsFirst.onTabsChanged(java.util.Arrays.asList(list2));
        tabsFirst.onListDataChanged(data);
        assertSame(tabsFirst.getListItems(), list2.content);
        assertEquals(2, list2.content.size());
    }

    @Test
    public void categoryListUsesItsExtrasFromTheFirstPage() throws Exception {
        Intent intent = new Intent(MyApp.instance, MindTestListActivity.class)
                .putExtra("mind_content_type", 1).putExtra("categoryid", 2).putExtra("title", "情感");
        MindTestListActivity activity = Robolectric.buildActivity(MindTestListActivity.class, intent).setup().get();
        await(() -> activity.list.size() > 0);
        // The category id from the extras is sent in the articles request.
        assertEquals(2, server.requests.get("api/mind/articles").get("categoryid").getAsInt());
        // The first page brings 5 items, and the category background view is visible.
        assertEquals(5, activity.list.size());
        assertEquals(View.VISIBLE, activity.categoryBgImgView.getVisibility());
    }

    @Test
    public void testListPagesUntilTheTotal() throws Exception {
        Intent intent = new Intent(MyApp.instance, MindTestListActivity.class).putExtra("mind_content_type", 2);
        MindTestListActivity activity = Robolectric.buildActivity(MindTestListActivity.class, intent).setup().get();
        // Pages hold 12 items against a total of 30, so the list grows to 12, then 24, then 30
        // after a third page of 6.
        await(() -> activity.list.size() == 12);
        assertEquals(30, activity.total);
        activity.adapter.getLoadMoreModule().loadMoreToLoading();
        await(() -> activity.list.size() == 24);
        // The second load asked for page index 2.
        assertEquals(2, server.requests.get("api/mind/tests").get("page_index").getAsInt());
        activity.adapter.getLoadMoreModule().loadMoreToLoading();
        await(() -> activity.list.size() == 30);
        activity.adapter.getLoadMoreModule().loadMoreToLoading();
        // With 30 of 30 loaded, a fourth load turns hasMore false and leaves page at 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, activity.hasMore);
        assertEquals(3, activity.page);
    }

    @Test
    public void testPageLoadsInTheWebViewAndItsShowNativeAdCallReachesTheAdLayer() {
        String url = server.url + "/pages/mind/test?id=101";
        Intent intent = new Intent(MyApp.instance, MindTestWebViewActivity.class).putExtra("title", "t").putExtra("home_url", url);
        MindTestWebViewActivity activity = Robolectric.buildActivity(MindTestWebViewActivity.class, intent).setup().get();
        // The web view loads the home_url extra.
        assertEquals(url, shadowOf(activity.mWebview).getLastLoadedUrl());

        // data 1 asks for the full-screen ad; the stand-in SDK fills none, which the app reports as 201.
        java.util.List<Integer> messages = new java.util.ArrayList<>();
        HandlerManager.getInstance().addCallBack(message -> messages.add(message.what));
        // Calls the showNativeAd handler as the page's script would, with data 1.
        activity.mWebview.callHandler("showNativeAd", "{\"type\":\"result\",\"data\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.contains(201));
        // Later progress of the page asks for no other ad.
        Object ad = activity.loadedFullScreenVideoAd;
        assertNotNull(ad);
        // A progress update must not replace the loaded ad, and assertSame checks that the same
        // object is kept.
        shadowOf(activity.mWebview).getWebChromeClient().onProgressChanged(activity.mWebview, 50);
        assertSame(ad, activity.loadedFullScreenVideoAd);
    }
}
