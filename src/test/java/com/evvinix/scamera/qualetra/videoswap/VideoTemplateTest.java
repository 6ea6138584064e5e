/*
 * With the app's API server running and permissions granted, CameraActivity opens on a
 * VideoTabFragment. The test waits until that fragment has two category fragments and the first of
 * them has two templates, and it checks the faceId sent with the categories request. Picking the
 * first template must start the VIDEO_SWAP action with the unzipped video as url, resolved to
 * VideoSwapFaceActivity2, which then plays it. The test then completes two downloads by hand, one
 * zip with a video and one without. Only the video's swap screen is started, every loading dialog
 * closes, and the chooser stays open.
 */
package com.evvinix.scamera.qualetra.videoswap;

import static com.evvinix.camera.magic.WallmindMindTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.evvinix.scamera.qualetra.CameraActivity;
import com.lcw.library.imagepicker.manager.SelectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.ApiServer;

/**
 * The video-template chooser against the replacement server: the face's categories become tabs,
 * a tab lists its templates, and picking one downloads and unzips it and opens the swap screen on
 * its video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTemplateTest {

    @Test
    public void pickingATemplateOpensTheSwapScreenOnItsVideo() throws Exception {
        // The server records each request by path, which the faceId check below reads.
        ApiServer server = ApiServer.forApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        VideoTabFragment tabs = (VideoTabFragment) activity.fragments.get(0);

        await(() -> tabs.fragments.size() == 2);
        assertEquals("ai_change_face", server.requests.get("api/camera/template/categories").get("faceId").getAsString());
        VideoTemplateFragment hot = (VideoTemplateFragment) tabs.fragments.get(0);
        await(() -> hot.templates.size() == 2);
        assertEquals("video_dance", hot.templates.get(0).getId());

        ShadowApplication app = shadowOf(activity.getApplication());
        // The pick downloads and unzips in the background, so the test waits with peek, which does
        // not consume, before taking the intent.
        hot.onItemClick(hot.adapter, hot.recyclerView, 0);
        await(() -> app.peekNextStartedActivity() != null);
        Intent swap = app.getNextStartedActivity();
        assertEquals("camera.intent.swap.VIDEO_SWAP", swap.getAction());
        String url = swap.getStringExtra("url");
        // The video is unzipped under a folder named after the face, and the file must exist.
        assertTrue(url, url.endsWith("/ai_change_face/dance.mp4") && new File(url).exists());
        // The swap action resolves through the manifest, not through an explicit class.
        ResolveInfo target = activity.getPackageManager().resolveActivity(swap, 0);
        assertEquals(VideoSwapFaceActivity2.class.getName(), target.activityInfo.name);

        VideoSwapFaceActivity2 swapScreen = Robolectric.buildActivity(VideoSwapFaceActivity2.class, swap).setup().get();
        assertEquals(url, swapScreen.videoPlayer.jzDataSource.getCurrentUrl().toString());

        // Two templates done together, one without a video: only the video is passed on, and
        // each closes its own loading dialog.
        for (String name : new String[]{"clip.mp4", "readme.txt"}) {
            // Each zip holds a single one-byte entry named after its zip; only clip.mp4 is a
            // video.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(activity.getCacheDir(), name + ".zip")))) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
            }
            // Completion is called directly with no url.
            hot.onDownloadSuccess(new File(activity.getCacheDir(), name + ".zip").getPath(), null);
        }
        synchronized (SelectionManager.class) { // the video's worker waits here to select it
            // Main-thread work of both completions runs while this thread holds the lock, and the
            // video's worker can go on once the block ends.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each completion closes its own loading dialog, so none may be left showing.
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue(app.getNextStartedActivity().getStringExtra("url").endsWith("/clip.mp4"));
        // Only one activity was started: the template without a video starts nothing.
        assertNull(app.getNextStartedActivity());
        // A template without a video does not close the chooser.
        assertFalse(activity.isFinishing());
    }
}
