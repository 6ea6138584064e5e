package com.evvinix.scamera.qualetra.videoswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.evvinix.common.lib.utils.AlertDialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The swap screen once a compose has ended: unlock (the stand-in ad fails, which unlocks too),
 * save to the gallery, share; and giving up an unsaved result.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSwapScreenTest {

    /**
     * Shared setup that leaves the screen in the composed state, status 1.
     */
    static VideoSwapFaceActivity2 composed() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent().putExtra("url", clip.getPath());
        VideoSwapFaceActivity2 screen = Robolectric.buildActivity(VideoSwapFaceActivity2.class, intent).setup().get();
        // Before any compose, the player plays the source clip.
        assertEquals(clip.getPath(), screen.videoPlayer.jzDataSource.getCurrentUrl().toString());
        // Three bytes are written as the compose output, so the saved copy's length of 3 later
        // shows that this file was copied.
        Files.write(new File(screen.swapManager.getCacheVideoName()).toPath(), new byte[]{4, 5, 6});
        // Called directly, in place of running a real compose.
        screen.onSuccessEnd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.resultLayout.getVisibility());
        assertEquals(1, screen.status);
        return screen;
    }

    @Test
    public void aComposedVideoIsUnlockedSavedAndShared() throws Exception {
        // On a device the public Pictures folder lies in external storage (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-files"));
        VideoSwapFaceActivity2 screen = composed();
        // Unlocking hides the result layout, shows save and switches the player to the composed
        // video.
        screen.unlockButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.resultLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.saveLayout.getVisibility());
        assertEquals(screen.cacheVideoPath, screen.videoPlayer.jzDataSource.getCurrentUrl().toString());

        screen.saveButton.performClick();
        // Saving finishes off the main thread, so the test polls for up to 2 s for status 2.
        for (int i = 0; i < 100 && screen.status != 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, screen.status);
        File saved = new File(screen.cacheVideoPath);
        // After saving, cacheVideoPath points at the copy in a glcamera folder, and its 3 bytes
        // match what was written in composed().
        assertTrue(saved.getParent().endsWith("glcamera"));
        assertEquals(3, saved.length());

        // The system's share sheet.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering the system chooser with an ACTION_CHOOSER filter lets the share intent
        // resolve in the test's package manager.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        screen.shareButton.performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("video/*", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void givingUpAnUnsavedResultDeletesItAndOffersNoSave() throws Exception {
        VideoSwapFaceActivity2 screen = composed();
        // 201 arrives before anything is saved, and tapping select then asks whether to drop the
        // result.
        screen.onMessage(android.os.Message.obtain(null, 201));
        screen.selectImageView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's cancel is reached through AlertDialogUtils' static listener rather than a
        // dialog button.
        AlertDialogUtils.buttonClickListener.onCancel(dialog);
        assertFalse(new File(screen.cacheVideoPath).exists());
        assertEquals(-1, screen.status);
        assertEquals(View.GONE, screen.saveLayout.getVisibility());

        // A new photo whose compose fails can be replaced by another.
        File photo = new File(screen.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 2 with a picked photo starts a new compose, which hides the select button.
        screen.onActivityResult(2, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Arrays.asList(photo.getPath()))));
        assertEquals(View.GONE, screen.selectImageView.getVisibility());
        screen.onFailEnd();
        shadowOf(Looper.getMainLooper()).idle();
        // onFailEnd brings the select button back, so another photo can be picked.
        assertEquals(View.VISIBLE, screen.selectImageView.getVisibility());
    }

    @Test
    public void thePreviewLoopsTheVideoAndConfirmCloses() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "preview.mp4");
        Files.write(clip.toPath(), new byte[]{1});
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class,
                new Intent().putExtra("url", clip.getPath())).setup().get();
        // The preview's data source is set to loop.
        assertTrue(preview.videoPlayer.jzDataSource.looping);
        assertEquals(clip.getPath(), preview.videoPlayer.jzDataSource.getCurrentUrl().toString());
        preview.confirmView.performClick();
        assertTrue(preview.isFinishing());
    }
}
