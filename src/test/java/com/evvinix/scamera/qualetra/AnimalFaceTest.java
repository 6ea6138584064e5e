package com.evvinix.scamera.qualetra;

import static com.evvinix.camera.magic.WallmindMindTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

import com.bumptech.glide.Glide;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.UIUtils;
import com.evvinix.scamera.R;
import com.evvinix.scamera.qualetra.animal.AniFaceActivity;
import com.evvinix.scamera.qualetra.sticker.StickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import stubserver.ApiServer;

/** The animal-face camera: server templates, unlock + effect download, capture paths; the sticker camera. */
@RunWith(RobolectricTestRunner.class)
public class AnimalFaceTest {
    AniFaceActivity activity;

    /** Glide is a JVM-wide singleton: it must not keep this test's application for the next test. */
    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    @Before
    public void setUp() throws Exception {
        HandlerManager.instance = null;
        ApiServer.forApp();
        shadowOf(MyApp.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(MyApp.instance, AniFaceActivity.class).putExtra("title", "动物脸").putExtra("faceId", "ani_face");
        activity = Robolectric.buildActivity(AniFaceActivity.class, intent).setup().get();
        await(() -> activity.tempImageAdapter.getItemCount() > 0);
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void serverTemplatesShowLockedAndUnlockSetsDownloadedEffect() throws Exception {
        assertEquals(3, activity.tempImageAdapter.getItemCount());
        TemplateBean first = activity.currentTemplate;
        assertEquals("ani_face_cat", first.getId());
        assertEquals(View.VISIBLE, activity.lockLayout.getVisibility());

        // 200 that this screen did not ask for (e.g. the result preview's unlock) leaves it locked.
        HandlerManager.getInstance().handler.sendEmptyMessage(200);
        idleFor(10);
        assertEquals(View.VISIBLE, activity.lockLayout.getVisibility());
        assertTrue(activity.urlPositionMap.isEmpty());

        // The ad stand-in never fills (201: still locked); 200 stands in for a served ad.
        activity.lockTextView.performClick();
        idleFor(10);
        assertEquals(View.VISIBLE, activity.lockLayout.getVisibility());
        HandlerManager.getInstance().handler.sendEmptyMessage(200);
        idleFor(10);
        assertEquals(View.GONE, activity.lockLayout.getVisibility());
        await(() -> activity.renderer.faceManager.aniFacePath != null);
        assertTrue(new File(activity.renderer.faceManager.aniFacePath, "pts0.txt").isFile());
        assertTrue(first.getLocalExist());
    }

    @Test
    public void tapTakesPictureAndOpensResultPreview() throws Exception {
        activity.captureLayout.pressDown(0);
        activity.captureLayout.pressUp();
        assertFalse(activity.renderer.captureIdle);
        assertTrue(activity.takingPicture);
        // The GL read-back of the next frame ends in the renderer's file callback.
        File photo = File.createTempFile("photo", ".jpg");
        activity.renderer.callback.onFileSaved(photo);
        idleFor(10);
        Intent preview = nextStarted();
        assertEquals(ResultPreViewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), preview.getStringExtra("url"));
        assertTrue(preview.getBooleanExtra("takePicturing", false));
        assertEquals("ani_face_cat", preview.getStringExtra("tempId"));
    }

    @Test
    public void longPressRecordsAndReleaseOpensVideoPreview() {
        activity.captureLayout.pressDown(0);
        idleFor(ViewConfiguration.getLongPressTimeout() + 10);
        assertTrue(activity.renderer.recordDrawer.recording);
        idleFor(1500);
        activity.captureLayout.pressUp();
        idleFor(10);
        assertFalse(activity.renderer.recordDrawer.recording);
        Intent preview = nextStarted();
        assertEquals(activity.renderer.recordDrawer.outputPath, preview.getStringExtra("url"));
        assertFalse(preview.getBooleanExtra("takePicturing", true));
    }

    @Test
    public void tooShortRecordingShowsTipAndMaxDurationEndsRecording() {
        activity.captureLayout.pressDown(0);
        idleFor(ViewConfiguration.getLongPressTimeout() + 10);
        activity.captureLayout.pressUp();
        assertEquals(activity.getString(R.string.record_time_too_short), activity.captureLayout.tipText.getText().toString());
        nextStarted();

        activity.captureLayout.reset();
        activity.captureLayout.pressDown(0);
        idleFor(ViewConfiguration.getLongPressTimeout() + 15_010);
        assertFalse(activity.renderer.recordDrawer.recording);
        assertEquals(View.VISIBLE, activity.captureLayout.confirmButton.getVisibility());
        assertEquals(ResultPreViewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "xxhdpi") // at density 3, a px height taken as dp would be 3 times too high
    public void resumeKeepsFacingAndMoreExpandsStripToAThirdOfTheScreen() {
        int facing = activity.renderer.cameraId;
        activity.startCamera(); // what onResume runs after the permission grant
        assertEquals(facing, activity.renderer.cameraId);
        activity.moreTempButton.performClick();
        assertEquals(UIUtils.getScreenHeight(activity) / 3, activity.recyclerView.getLayoutParams().height);
    }

    @Test
    public void stickerCameraSetsTheChosenEffectAndRecordsTheRenderersFrames() throws Exception {
        // MainFragment.openFaceActivity starts StickerActivity for face type 8 with these extras.
        Intent intent = new Intent(MyApp.instance, StickerActivity.class).putExtra("title", "表情贴纸").putExtra("faceId", "sticker");
        ActivityController<StickerActivity> controller = Robolectric.buildActivity(StickerActivity.class, intent).setup();
        StickerActivity sticker = controller.get();
        await(() -> sticker.tempImageAdapter.getItemCount() == 3);
        assertEquals("长按拍摄视频", sticker.captureLayout.tipText.getText().toString());

        // The chosen sticker's zip is downloaded and its effect folder set on the engine.
        sticker.tempImageAdapter.getOnItemClickListener().onItemClick(sticker.tempImageAdapter, null, 0);
        await(() -> sticker.renderer.faceManager.aniFacePath != null);
        assertTrue(new File(sticker.renderer.faceManager.aniFacePath, "pts0.txt").isFile());

        // The test plays the GL thread: the view's frames go through the screen's renderer, and a
        // long press records them into the file the result view plays.
        sticker.cameraSurfaceView.onSurfaceCreated(null, null);
        sticker.cameraSurfaceView.onSurfaceChanged(null, 64, 48);
        assertEquals(64, sticker.renderer.faceManager.width);
        // One camera at a time: the renderer's; the switch button switches that one.
        int facing = sticker.renderer.cameraId;
        sticker.cameraSwitchButton.performClick();
        assertEquals(facing ^ 1, sticker.renderer.cameraId);
        assertEquals(null, sticker.cameraProxy.cameraDevice);
        sticker.captureLayout.pressDown(0);
        idleFor(ViewConfiguration.getLongPressTimeout() + 10);
        for (int i = 0; i < 3; i++) {
            sticker.cameraSurfaceView.onDrawFrame(null);
            idleFor(500);
        }
        sticker.captureLayout.pressUp();
        idleFor(4000);
        assertEquals(View.VISIBLE, sticker.videoPlayer.getVisibility());
        assertTrue(new File(sticker.localPath).isFile());

        // In the background the camera is free for other apps; back in front it is reopened.
        controller.pause().stop();
        assertEquals(null, sticker.renderer.camera);
        controller.restart().resume();
        assertTrue(sticker.renderer.camera != null);
    }
}
