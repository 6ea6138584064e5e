/*
 * Robolectric tests check SoftenRenderer and the SeekBarLinearLayout beauty panel apart from any
 * activity. The renderer test calls the GL callbacks by hand under native graphics, so snapshot
 * files decode into real bitmaps. The panel test checks that the checked level decides both the
 * value sent to the listener and the preference key that is written.
 */
package com.evvinix.camera.magic.ui.camerabase.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.RadioGroup;

import com.evvinix.camera.magic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeautyRendererTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void surfaceFrameAndSnapshotGiveASavedFile() {
        Application app = RuntimeEnvironment.getApplication();
        Object[] texture = new Object[1];
        // This main-thread handler stores the message object. onSurfaceCreated is expected to post
        // the renderer's SurfaceTexture through it.
        SoftenRenderer renderer = new SoftenRenderer(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                texture[0] = msg.obj;
            }
        });
        // The value is written before onSurfaceChanged, and after that call beautyLevels[1] must
        // read 0.5, so "bright_white" is loaded into index 1.
        app.getSharedPreferences("soft_file", 0).edit().putFloat("bright_white", 0.5f).apply();
        List<File> saved = new ArrayList<>();
        List<Integer> widths = new ArrayList<>();
        renderer.fileCallback = file -> {
            saved.add(file);
            // Each saved file is decoded to record its width, which shows the frame size at the
            // moment that snapshot was taken.
            widths.add(BitmapFactory.decodeFile(file.getPath()).getWidth());
        };
        renderer.onSurfaceCreated(null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texture[0] instanceof SurfaceTexture);
        renderer.setPreviewSize(64, 48);
        // The preview is 64x48 and the surface is 48x64, so the first snapshot is 48 pixels wide.
        renderer.onSurfaceChanged(null, 48, 64);
        assertEquals(0.5f, renderer.beautyFrame.beautyLevels[1], 1e-6);
        // Clearing snapshotDone makes the next onDrawFrame capture a snapshot.
        renderer.snapshotDone = false;
        renderer.onDrawFrame(null);
        shadowOf(renderer.workHandler.getLooper()).idle();
        assertTrue(renderer.fboIds[0] > 0);
        assertTrue(saved.get(0).length() > 0);
        // a resize rebuilds the framebuffer, and each of two quick snapshots keeps its own frame
        int framebuffer = renderer.fboIds[0];
        // The first snapshot here is drawn at 48x64. The surface is then resized to 96x128 and a
        // second snapshot is drawn. Both saves wait on the worker looper until after both draws,
        // so widths of 48 then 96 show that each save kept its own pixels. With the first test
        // snapshot the expected widths are 48, 48, 96.
        renderer.snapshotDone = false;
        renderer.onDrawFrame(null);
        renderer.onSurfaceChanged(null, 96, 128);
        renderer.snapshotDone = false;
        renderer.onDrawFrame(null);
        // The resize must rebuild the framebuffer, which gives it a new id.
        assertNotEquals(framebuffer, renderer.fboIds[0]);
        shadowOf(renderer.workHandler.getLooper()).idle();
        assertEquals(Arrays.asList(48, 48, 96), widths);
    }

    @Test
    public void seekBarPanelStoresTheCheckedLevel() {
        Application app = RuntimeEnvironment.getApplication();
        // The panel is inflated with no parent, so only its own views and listeners are tested.
        SeekBarLinearLayout panel = (SeekBarLinearLayout) LayoutInflater.from(app).inflate(R.layout.view_beauty_seekbar, null);
        float[] reported = new float[2];
        panel.setSeekBarChangeListener((level, value) -> { reported[0] = level; reported[1] = value; });
        ((RadioGroup) panel.findViewById(R.id.level_selector)).check(R.id.big_eye);
        panel.blurSeekBar.setProgress(25);
        // Checking big_eye selects level 4, and progress 25 gives 0.25. The value is stored under
        // "beauty_big_eye" in a preferences file other than the renderer's "soft_file".
        assertEquals(4, panel.selectedLevel);
        assertEquals(0.25f, reported[1], 1e-6);
        assertEquals(0.25f, app.getSharedPreferences("beauty_shared_preferences_file_name", 0)
                .getFloat("beauty_big_eye", 0), 1e-6);
    }
}
