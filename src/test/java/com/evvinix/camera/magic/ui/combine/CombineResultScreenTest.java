/*
 * Robolectric tests cover two result screens: CombineActivity placing a portrait on a background,
 * and IDPhotoActivity fitting a photo over colour swatches. Native graphics let the test photos
 * from CombineTestSupport.photo decode into real bitmaps. send delivers numbered messages to
 * HandlerManager's shared handler and idles the main looper, so the screen has reacted before each
 * assertion. The tests then follow the unlock messages into saving, sharing, recording results and
 * finishing.
 */
package com.evvinix.camera.magic.ui.combine;

import static com.evvinix.camera.magic.WallmindMindTest.await;
import static com.evvinix.camera.magic.ui.combine.CombineTestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.bumptech.glide.Glide;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.common.lib.manager.HandlerManager;
import com.lcw.library.imagepicker.activity.ImagePickerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CombineResultScreenTest {

    /** Glide is a singleton bound to this test's application; the next test gets a new one. */
    @After
    public void tearDown() {
        Glide.tearDown();
    }


    /**
     * The message codes come from the tests. Here 201 shows the save layout, 200 records an
     * ID-photo result and 202 finishes the screen.
     */
    static void send(int what) {
        HandlerManager.getInstance().handler.sendEmptyMessage(what);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changeBackgroundPlacesThePortraitThenUnlocksSavesAndShares() throws Exception {
        Intent intent = new Intent(MyApp.instance, CombineActivity.class)
                .putExtra("path", photo("portrait", true)).putExtra("temp_id", "cb1").putExtra("faceId", "change_bg");
        CombineActivity activity = Robolectric.buildActivity(CombineActivity.class, intent).setup().get();
        // The portrait is placed as a sticker after the click returns, so await polls until the
        // sticker bank is filled. Exactly one sticker is expected.
        activity.usePicture.performClick();
        await(() -> !activity.mStickerView.getBank().isEmpty());
        assertEquals(1, activity.mStickerView.getBank().size());
        assertEquals(View.VISIBLE, activity.lookResultLayout.getVisibility());

        send(201);
        assertEquals(View.VISIBLE, activity.saveLayout.getVisibility());
        activity.btnSave.performClick();
        // Saving must produce a non-empty .jpg file at savedPath.
        assertTrue(activity.savedPath.endsWith(".jpg"));
        assertTrue(new File(activity.savedPath).length() > 0);
        // The system's share chooser, which Robolectric lacks.
        ComponentName sharer = new ComponentName("android", "Chooser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering an activity that has a CHOOSER filter lets the share intent resolve instead
        // of finding nothing.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        activity.btnShare.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The chooser intent wraps the real SEND intent in EXTRA_INTENT, and that inner intent
        // carries the image type.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
    }

    @Test
    public void idPhotoSwatchesAndUnlockMessages() throws Exception {
        Intent intent = new Intent(MyApp.instance, IDPhotoActivity.class).putExtra("faceId", "ID_photo");
        IDPhotoActivity activity = Robolectric.buildActivity(IDPhotoActivity.class, intent).setup().get();
        // Without a photo the picker is opened.
        assertEquals(ImagePickerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // This is the background colour before any swatch has been clicked.
        assertEquals(0xFFFF4444, ((ColorDrawable) activity.mDrawImage.getBackground()).getColor());
        // The picked portrait, taller than the view, is fitted inside it at the bottom centre.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems",
                new ArrayList<>(Arrays.asList(photo("id", true)))));
        // Fitting happens after onActivityResult returns, so await waits for the sticker.
        await(() -> !activity.mStickerView.getBank().isEmpty());
        RectF bounds = activity.mStickerView.getBank().get(0).getBounds();
        assertEquals(0f, bounds.top, 0.5f);
        assertEquals(activity.mStickerView.getHeight(), bounds.bottom, 0.5f);
        assertEquals(activity.mStickerView.getWidth() / 2f, bounds.centerX(), 0.5f);
        // The fitted sticker keeps a 300/400 = 0.75 width-to-height ratio, while its top and
        // bottom span the whole view height.
        assertEquals(300f / 400, bounds.width() / bounds.height(), 0.01f);

        // Swatch clicks at positions 1 and 3 each replace the background colour. The click handler
        // is called directly with a null view.
        activity.onTemplateClick(activity.templateAdapter, null, 1);
        assertEquals(0xFF4071CA, ((ColorDrawable) activity.mDrawImage.getBackground()).getColor());
        activity.onTemplateClick(activity.templateAdapter, null, 3);
        assertEquals(0xFFEEEEEE, ((ColorDrawable) activity.mDrawImage.getBackground()).getColor());

        send(200);
        // Message 200 adds "gray_id" to the categories recorded for "ID_photo" and marks the
        // result as shown.
        assertTrue(DataCacheManager.getInstance().categoryIdsByFace.get("ID_photo").contains("gray_id"));
        assertTrue(activity.resultShown);
        send(202);
        assertTrue(activity.isFinishing());
    }
}
