/*
 * Each test writes a small JPEG and opens ResultPreViewActivity on it with url, takePicturing,
 * faceId and tempId extras. It advances the main looper past the processing phase, then sends
 * what-codes through the shared HandlerManager handler. The tests check view visibility, the
 * DataCacheManager record for the face and template, the gallery insert made by Save, and the
 * activity started when a video face finishes. Both singletons are nulled before each test and
 * Glide is torn down after, so no state from one test reaches the next.
 */
package com.evvinix.scamera.qualetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.bumptech.glide.Glide;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.scamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The result preview: processing bar, unlock messages 200/201, back confirm, save, reopening the video chooser. */
@RunWith(RobolectricTestRunner.class)
public class AnimalResultPreviewTest {
    /**
     * A fresh temporary file per test, used both as the url extra and as the display name expected
     * in the gallery.
     */
    File photo;

    /** Glide is a JVM-wide singleton: it must not keep this test's application for the next test. */
    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    @Before
    public void setUp() throws Exception {
        // Both singletons are cleared, so handlers and unlock records from an earlier test cannot
        // affect this one.
        HandlerManager.instance = null;
        DataCacheManager.instance = null;
        photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8x8 bitmap is enough to be a decodable JPEG for the preview to load.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    ResultPreViewActivity open(String faceId, String tempId) {
        Intent intent = new Intent(MyApp.instance, ResultPreViewActivity.class).putExtra("url", photo.getAbsolutePath())
                .putExtra("takePicturing", true).putExtra("faceId", faceId).putExtra("tempId", tempId);
        ResultPreViewActivity activity = Robolectric.buildActivity(ResultPreViewActivity.class, intent).setup().get();
        // Advances the paused main looper by 3200 ms, so the processing bar has already ended when
        // the tests look at the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        return activity;
    }

    /**
     * The message is posted to the shared handler, and idle() runs it and anything it posts before
     * returning.
     */
    static void send(int what) {
        HandlerManager.getInstance().handler.sendEmptyMessage(what);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void processingThenLockedPictureBackAsksAnd201Reveals() {
        ResultPreViewActivity activity = open("ani_face", "ani_face_cat");
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.resultImage.getVisibility());
        assertEquals(View.VISIBLE, activity.lookResultView.getVisibility());

        // While the picture is still locked, back shows a confirm dialog instead of finishing.
        activity.onBackPressed();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());

        // 201 reveals the result and records the face/template pair as allowed in
        // DataCacheManager.
        send(201);
        assertEquals(View.GONE, activity.lookResultView.getVisibility());
        assertEquals(View.VISIBLE, activity.saveLayout.getVisibility());
        assertTrue(DataCacheManager.getInstance().isAllowed("ani_face", "ani_face_cat"));
    }

    @Test
    public void unlock200StoresTemplateAndSaveWritesGalleryFile() {
        ResultPreViewActivity activity = open("ani_face", "ani_face_dog");
        // 200 only sets unlocked: unlike 201, it stores no allowed record for this pair.
        send(200);
        assertTrue(activity.unlocked);
        assertFalse(DataCacheManager.getInstance().isAllowed("ani_face", "ani_face_dog"));

        // Save finishes the screen; the last insert is checked because it is the picture's own
        // gallery entry.
        activity.findViewById(R.id.btnSave).performClick();
        assertTrue(activity.isFinishing());
        // The picture goes into the gallery (MediaStore) under its own name.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(photo.getName(), inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    @Test
    public void finishForVideoFaceReopensVideoTemplateChooser() {
        // With no tempId and unlocked set by hand, finish for this face starts CameraActivity in
        // video mode with the video-template title.
        ResultPreViewActivity activity = open("ai_change_face", null);
        activity.unlocked = true;
        activity.finish();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_video", false));
        assertEquals(activity.getString(R.string.select_video_temp), next.getStringExtra("title"));
    }
}
