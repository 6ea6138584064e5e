/*
 * Robolectric tests cover template browsing for the change-background feature against the stub
 * ApiServer, under native graphics. TemplateMainActivity builds a fragment per category, and each
 * TemplateFragment sizes its templates and opens CombineActivity on a click. CombineViewModel's
 * parsing and size lookup are tested directly, including the cached size config and a thumbnail
 * that is not an image. The last test binds adapter cells out of order to check that each cell
 * ends up showing its own template.
 */
package com.evvinix.camera.magic.ui.combine;

import static com.evvinix.camera.magic.WallmindMindTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.combine.viewmodel.CombineViewModel;
import com.evvinix.common.lib.bean.BaseBean;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.common.lib.utils.UIUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CombineTemplatesTest {

    /** Glide is a singleton bound to this test's application; the next test gets a new one. */
    @After
    public void tearDown() {
        Glide.tearDown();
    }


    @Test
    public void changeBackgroundListsTheFacesCategoriesAndSizedTemplates() throws Exception {
        ApiServer.forApp();
        Intent intent = new Intent(MyApp.instance, TemplateMainActivity.class)
                .putExtra("faceId", "change_bg").putExtra("type", 6).putExtra("title", "换背景");
        TemplateMainActivity activity = Robolectric.buildActivity(TemplateMainActivity.class, intent).setup().get();
        // The fragments are added once categories load from the server, so the test waits for
        // both.
        await(() -> activity.fragments.size() == 2);
        assertEquals("请选择一个背景模板", activity.tvTitle.getText().toString());
        assertEquals(2, activity.pagerAdapter.getCount());

        TemplateFragment first = (TemplateFragment) activity.fragments.get(0);
        await(() -> first.templates.size() == 2);
        TemplateBean bean = first.templates.get(0);
        assertEquals("cb1", bean.getId());
        // The cell is half the screen less 20dp wide; the height keeps the 135x180 thumbnail's ratio.
        int width = UIUtils.getScreenWidth(MyApp.instance) / 2 - UIUtils.dp2px(MyApp.instance, 20.0);
        assertEquals(width, bean.getImageWidth());
        assertEquals((int) (180f / 135 * width), bean.getImageHeight());

        // Clicking position 1 must open CombineActivity with the second template's id, "cb2".
        first.adapter.getOnItemClickListener().onItemClick(first.adapter, first.recyclerView, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CombineActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("cb2", open.getStringExtra("temp_id"));
    }

    @Test
    public void parsingAndTheReloadedSizeCache() throws Exception {
        BaseBean<TemplateBean> failed = new BaseBean<>();
        failed.code = 1;
        // A response with code 1 yields an empty list rather than an error, so the blocking read
        // returns a size-0 list.
        assertEquals(0, ((List<?>) Observable.wrap(CombineViewModel.extractTemplates(failed)).blockingFirst()).size());

        // The config maps template id to size, so loadImageSize can size "t9" without loading any
        // image.
        DataCacheManager.getInstance().changeBgConfig = JSON.parseObject("{\"t9\":{\"imageWidth\":100,\"imageHeight\":150}}");
        TemplateBean bean = new TemplateBean();
        bean.setId("t9");
        new CombineViewModel().loadImageSize(bean);
        assertEquals(100, bean.getImageWidth());
        assertEquals(150, bean.getImageHeight());

        // A thumbnail that is not an image leaves the template unsized.
        TemplateBean page = template(ApiServer.forApp().url + "/api/camera/agreement", 0);
        new CombineViewModel().loadImageSize(page);
        assertEquals(0, page.getImageWidth());
    }

    /**
     * The thumbnail URL also serves as the id, and the given width is set as both width and
     * height.
     */
    private static TemplateBean template(String thumbnail, int width) {
        TemplateBean bean = new TemplateBean();
        bean.setId(thumbnail);
        bean.effectThumbnail = thumbnail;
        bean.setImageWidth(width);
        bean.setImageHeight(width);
        return bean;
    }

    @Test
    public void templateCellsShowTheirOwnTemplates() throws Exception {
        String url = ApiServer.forApp().url;
        TemplateBean a = template(url + "/t/a.png", 100), b = template(url + "/t/b.png", 200);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        ImageView[] cells = new ImageView[3];
        BaseViewHolder[] holders = new BaseViewHolder[3];
        for (int i = 0; i < 3; i++) {
            // The cells are inflated with a parent only for layout params. They are never
            // attached, so each holder stands alone like a recycled view.
            holders[i] = new BaseViewHolder(LayoutInflater.from(activity).inflate(R.layout.fragment_picture_item, parent, false));
            cells[i] = holders[i].getView(R.id.img_view);
        }
        // A null list is enough here, because convert is called directly with each bean.
        TemplateListItemAdapter adapter = new TemplateListItemAdapter(null);
        adapter.convert(holders[0], b);
        await(() -> cells[0].getDrawable() != null);
        // Cell 1 is rebound to b (cached) while a is loading; a second load of a shows when a is in.
        adapter.convert(holders[1], a);
        adapter.convert(holders[1], b);
        adapter.convert(holders[2], a);
        await(() -> cells[2].getDrawable() != null);
        // Idling delivers any late callback from the first load of a. If that load were not tied
        // to the cell's current item, it would overwrite cell 1, which must still hold b's
        // 200-pixel-wide bitmap.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, ((BitmapDrawable) cells[1].getDrawable()).getBitmap().getWidth());

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // After layout, TempImageAdapter must produce one child view for each of its two
        // templates.
        list.setAdapter(new TempImageAdapter(Arrays.asList(a, b)));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
    }
}
