/*
 * Robolectric tests drive SoftenBeautyActivity through its camera, GL renderer and capture
 * controls without a real camera or GL surface. setUp grants the permissions and registers a front
 * camera with ShadowCamera. Each test then builds the activity with open and usually calls
 * surfaceUp, because nothing in these tests calls the renderer's surface callbacks otherwise. Work
 * posted to the main looper or to a worker looper runs only when the test idles that looper, so
 * assertions come after an explicit idle. Covered paths are preview to detection and drawing,
 * photo and video capture, routing by face type, saved beauty levels, the face list, camera
 * switching, back handling and gallery routing.
 */
package com.evvinix.camera.magic.ui.camerabase.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.WallmindMindTest;
import com.evvinix.camera.magic.ui.combine.AgeGuessActivity;
import com.evvinix.camera.magic.ui.combine.IDPhotoActivity;
import com.evvinix.camera.magic.ui.combine.SwapFaceActivity;
import com.evvinix.camera.magic.ui.combine.TemplateMainActivity;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.scamera.qualetra.videoswap.VideoSwapFaceActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BeautyCameraTest {
    /**
     * Kept beside the activity so a test can step the lifecycle, as the beauty-level test does
     * with pause and resume.
     */
    private ActivityController<SoftenBeautyActivity> controller;
    private SoftenBeautyActivity activity;

    /**
     * The faceId and title both come from the type, so type 3 gives "face3" and "title3". The
     * gallery test relies on "title3" to show the title is taken from the bean rather than from
     * the intent's "title" extra.
     */
    static FaceBean face(int type) {
        FaceBean bean = new FaceBean();
        bean.type = type;
        bean.faceId = "face" + type;
        bean.title = "title" + type;
        return bean;
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted in setUp, before any activity is built, so no test goes through a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only a front camera, at orientation 270, exists by default. The switch test adds a back
        // camera itself.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
    }

    private void open(Intent intent) {
        // setup() runs create, start and resume. The idle that follows runs whatever those steps
        // posted to the main looper.
        controller = Robolectric.buildActivity(SoftenBeautyActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs each main-looper task that is due now without moving the clock. The long-press test
        // uses idleFor instead, because it needs time to pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent faceIntent(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoftenBeautyActivity.class);
        // The "type" extra and the bean's type match, and the bean's type is what confirm routes
        // on. The "title" value "t" is checked against the title view in the back test.
        intent.putExtra("title", "t").putExtra("faceId", "f").putExtra("type", type);
        intent.putExtra("selectFaceBean", face(type));
        return intent;
    }

    /** GL thread callbacks as GLSurfaceView would run them. */
    private void surfaceUp() {
        // Null GL and config arguments stand in for what GLSurfaceView would pass. The 72x128 size
        // gives the renderer a real viewport to size its framebuffer from.
        activity.renderer.onSurfaceCreated(null, null);
        activity.renderer.onSurfaceChanged(null, 72, 128);
        idle();
    }

    @Test
    public void previewFrameReachesDetectorAndRenderer() {
        open(faceIntent(2));
        surfaceUp();
        assertNotNull(activity.cameraEngine.cameraProxy);
        assertTrue(activity.cameraEngine.previewWidth > 0);
        int w = activity.cameraEngine.previewWidth, h = activity.cameraEngine.previewHeight;
        // NV21 holds a full luma plane of w*h bytes plus interleaved chroma of half that size. A
        // 640x480 preview therefore needs 307200 * 3 / 2 = 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Only the luma plane gets the i*7 pattern, so the frame is not uniform. The chroma bytes
        // stay zero.
        for (int i = 0; i < w * h; i++) nv21[i] = (byte) (i * 7);
        // Delivers the buffer to the activity's preview callback as if the camera had produced a
        // frame.
        shadowOf(activity.cameraEngine.cameraProxy.getCamera()).invokePreviewCallback(nv21);
        idle();
        // Detection runs on workHandler's looper, which is separate from the main looper, so it
        // must be idled on its own before faceInfos and hasFace are set.
        shadowOf(activity.workHandler.getLooper()).idle();
        assertNotNull(activity.faceInfos);
        assertTrue(activity.renderer.beautyFrame.hasFace);
        activity.renderer.onDrawFrame(null);
        // A positive id shows that drawing a frame with a face generated a framebuffer.
        assertTrue(activity.renderer.fboIds[0] > 0);
    }

    @Test
    public void photoIsSavedShownAndRoutedByFaceType() throws InterruptedException {
        open(faceIntent(3));
        surfaceUp();
        // Press and release with no time passing in between count as a photo. In the video test
        // the clock moves two seconds between the same two calls.
        activity.captureLayout.pressDown(0);
        activity.captureLayout.pressUp();
        // The capture is taken during the next draw. The file is written on the renderer's worker
        // looper, and only after that is the main looper idled to show the saved image.
        activity.renderer.onDrawFrame(null);
        shadowOf(activity.renderer.workHandler.getLooper()).idle();
        idle();
        assertEquals(View.VISIBLE, activity.saveImageView.getVisibility());
        String photo = activity.savedPath;
        assertTrue(new File(photo).exists());
        // Index type - 1 gives the expected screen, so types 2 and 4 both go to SwapFaceActivity.
        // Type 1 is given a video path and all the others a jpg.
        Class<?>[] screens = {VideoSwapFaceActivity2.class, SwapFaceActivity.class, IDPhotoActivity.class,
                SwapFaceActivity.class, AgeGuessActivity.class, TemplateMainActivity.class};
        for (int type = 1; type <= 6; type++) {
            activity.selectedFace = face(type);
            activity.savedPath = type == 1 ? "/x/v.mp4" : "/x/p.jpg";
            activity.captureLayout.confirmButton.performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass reads only
            // the intent started by its own click.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[type - 1].getName(), next.getComponent().getClassName());
            assertEquals(activity.savedPath, next.getStringExtra("url"));
        }
        // with no face chosen, confirm saves the photo to the gallery as an image
        activity.selectedFace = null;
        activity.savedPath = photo;
        activity.captureLayout.confirmButton.performClick();
        org.robolectric.shadows.ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // await polls the condition, so the insert into the content resolver may land after the
        // click has returned.
        WallmindMindTest.await(() -> !resolver.getInsertStatements().isEmpty());
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
    }

    @Test
    public void longPressRecordsAVideoAndPlaysIt() {
        open(faceIntent(2));
        surfaceUp();
        activity.captureLayout.pressDown(0);
        // Moving the clock two seconds lets the long-press timeout fire, which turns recording on.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(activity.renderer.recording);
        activity.renderer.onDrawFrame(null);
        // The first draw while recording moves recordState to 1. The draw after release moves it
        // to 2 and hands the temp.mp4 path on for playback.
        assertEquals(1, activity.renderer.recordState);
        activity.captureLayout.pressUp();
        idle();
        activity.renderer.onDrawFrame(null);
        idle();
        assertEquals(2, activity.renderer.recordState);
        assertEquals(View.VISIBLE, activity.videoPlayer.getVisibility());
        assertTrue(activity.savedPath.endsWith("temp.mp4"));
        // an encoder that can't be prepared hands on no file
        activity.savedPath = null;
        // The directory does not exist, so the encoder cannot be prepared. After the same record
        // and stop sequence, savedPath must stay null.
        activity.renderer.tempVideoFile = new File("/no-such-dir/temp.mp4");
        activity.renderer.recording = true;
        activity.renderer.onDrawFrame(null);
        activity.renderer.recording = false;
        activity.renderer.onDrawFrame(null);
        idle();
        assertEquals(null, activity.savedPath);
    }

    @Test
    public void beautyLevelsAreSavedAndKeptOverResume() {
        open(faceIntent(2));
        surfaceUp();
        SeekBar seekBar = activity.findViewById(R.id.blur_amount);
        ((RadioGroup) activity.findViewById(R.id.level_selector)).check(R.id.small_face);
        seekBar.setProgress(30);
        assertEquals(0.3f, activity.renderer.beautyFrame.beautyLevels[2], 1e-6);
        ((RadioGroup) activity.findViewById(R.id.level_selector)).check(R.id.beauty_all);
        seekBar.setProgress(40);
        // pause and resume must keep progress 40 for beauty_all. That level is stored as
        // "smooth_face" = 0.4 in the "soft_file" preferences.
        controller.pause().resume();
        assertEquals(40, seekBar.getProgress());
        assertEquals(0.4f, activity.getSharedPreferences("soft_file", 0).getFloat("smooth_face", 0), 1e-6);
    }

    @Test
    public void faceListKeepsAllFacesAndGalleryForwardsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoftenBeautyActivity.class);
        ArrayList<FaceBean> faces = new ArrayList<>();
        for (int type = 1; type <= 6; type++) faces.add(face(type));
        intent.putExtra("title", "cams").putExtra("type", 9).putParcelableArrayListExtra("faceBeanList", faces);
        open(intent);
        // The activity keeps all six beans, but its list adapter reports five items.
        activity.refreshFaceList(true);
        assertEquals(6, activity.faceBeans.size());
        assertEquals(5, activity.faceListView.adapter.getItemCount());
        // The left button opens BeautyPictureActivity and passes on both the title and the full
        // six-item list.
        activity.captureLayout.leftButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeautyPictureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cams", next.getStringExtra("title"));
        assertEquals(6, next.getParcelableArrayListExtra("faceBeanList").size());
    }

    @Test
    public void switchReopensTheOtherCameraAndCancelClears() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // The back camera is registered only here, at orientation 90, so switching from the
        // default front camera has a target.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
        open(faceIntent(2));
        surfaceUp();
        activity.findViewById(R.id.btn_camera_switch).performClick();
        idle();
        // After switching, the proxy must hold the back camera's id and previewing must be true
        // again.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, activity.cameraEngine.cameraProxy.getCameraId());
        assertTrue(activity.cameraEngine.previewing);
        activity.savedPath = "/x/p.jpg";
        activity.saveImageView.setVisibility(View.VISIBLE);
        // Cancel clears savedPath and hides the preview image view that was set up just before.
        activity.captureLayout.cancelButton.performClick();
        assertEquals(null, activity.savedPath);
        assertEquals(View.GONE, activity.saveImageView.getVisibility());
    }

    @Test
    public void backEndsThroughExitAdFailure() {
        open(faceIntent(2));
        assertEquals("t", ((android.widget.TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // isFinishing is checked after idle, so a finish that is posted to the main looper still
        // counts.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryPhotoIsRoutedLikeConfirm() {
        Intent intent = faceIntent(3);
        // On setup, BeautyPictureActivity starts a picker. receiveResult then returns one path
        // under "selectItems", as the picker would.
        BeautyPictureActivity picture = Robolectric.buildActivity(BeautyPictureActivity.class, intent).setup().get();
        Intent picker = shadowOf(picture).getNextStartedActivity();
        Intent result = new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(java.util.Arrays.asList("/x/p.jpg")));
        shadowOf(picture).receiveResult(picker, android.app.Activity.RESULT_OK, result);
        Intent next = shadowOf(picture).getNextStartedActivity();
        // Type 3 routes to IDPhotoActivity, the same screen confirm chooses for that type, and the
        // title comes from the bean.
        assertEquals(IDPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/x/p.jpg", next.getStringExtra("url"));
        assertEquals("title3", next.getStringExtra("title"));
    }
}
