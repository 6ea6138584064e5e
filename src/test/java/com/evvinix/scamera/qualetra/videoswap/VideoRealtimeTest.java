/*
 * The first test builds VideoSwapFaceActivity on a small file and, on the test thread, calls the
 * renderer's GL callbacks and the extractor's frame callback directly. It checks the frame size,
 * the progress bar and the texture. It then feeds picked files through onActivityResult with
 * request code 2 and checks the mask model and the faces found. It also sends message 1001 and
 * checks the result-preview intent. The second test registers an AAC track with Robolectric's
 * ShadowMediaExtractor for a path and checks the file that AudioCodec.extractAudio writes. Native
 * graphics mode gives bitmaps real pixels, so drawn content survives PNG encoding.
 */
package com.evvinix.scamera.qualetra.videoswap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.Message;

import com.evvinix.common.lib.decoder.AudioCodec;
import com.evvinix.scamera.qualetra.ResultPreViewActivity;
import com.syronix.android.util.FaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The real-time swap screen: extracted frames are drawn through the renderer, the engine stand-in
 * and the drawer (the test plays the GL thread); a picked photo becomes the mask; 1001 opens the
 * result preview; the audio track is extracted to .aac.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoRealtimeTest {

    @Test
    public void framesAreDrawnAndAPickedPhotoBecomesTheMask() throws Exception {
        // Only the clip's path matters to the checks below; frames reach the screen by calling the
        // extractor's callback by hand.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File clip = new File(dir, "clip.mp4");
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent().putExtra("url", clip.getPath()).putExtra("faceId", "ai_change_face").putExtra("type", 1);
        VideoSwapFaceActivity screen = Robolectric.buildActivity(VideoSwapFaceActivity.class, intent).setup().get();
        VideoRenderer renderer = screen.renderer;

        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 100, 100);
        // Width 4 and height 2 are reported, and the last value, 1,000,000, is the total that the
        // progress below is measured against.
        screen.extractor.frameCallback.onVideoInfo(4, 2, 0, 1000000L);
        // The video info is applied on the main looper, so it is idled before imageWidth is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, renderer.imageWidth);
        // One RGBA frame of 4x2 pixels at 4 bytes each gives 32 bytes.
        byte[] rgba = new byte[4 * 2 * 4];
        screen.extractor.frameCallback.onFrame(1, rgba, 500000L, false);
        // A frame at 500,000 out of 1,000,000 gives 500000 / 1000000 * 100 = 50.
        assertEquals(50, screen.progressBar.getProgress());
        // Drawing after a frame has arrived initializes the renderer and creates a texture,
        // replacing the -1 it starts with.
        renderer.onDrawFrame(null);
        assertTrue(renderer.initialized);
        assertNotEquals(-1, renderer.textureId);

        // A picked video sets no mask and leaves the screen taking photos.
        screen.onActivityResult(2, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Arrays.asList(clip.getPath()))));
        // A flat photo has no face; a photo with one gives that face, not the whole picture.
        assertEquals(0, pickMask(screen, Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)).length);
        // Even with no face found, a mask model is set; its width is 1000, not the photo's 200.
        assertEquals(1000, renderer.realTimeManager.getMaskModel().getWidth());
        Bitmap face = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.WHITE);
        // A default Paint fills black, so the top-left 100x150 block stands out against the white
        // picture.
        new Canvas(face).drawRect(0, 0, 100, 150, new Paint());
        FaceInfo[] faces = pickMask(screen, face);
        assertEquals(1, faces.length);
        assertTrue(faces[0].faceRect.width() < 1000);

        // Message 1001 carries the result path as its obj; the preview gets it as url and the
        // source clip as oriPath.
        screen.onMessage(Message.obtain(null, 1001, "/result.mp4"));
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResultPreViewActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("/result.mp4", result.getStringExtra("url"));
        assertEquals(clip.getPath(), result.getStringExtra("oriPath"));
    }

    /** Picks the photo as the mask and returns the faces the engine found on it. */
    private static FaceInfo[] pickMask(VideoSwapFaceActivity screen, Bitmap bitmap) throws Exception {
        // The same file name is reused on every call and overwritten.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clearing the mask first lets the loop below tell when the new one has been set.
        screen.renderer.realTimeManager.setMaskModel(null);
        Intent picked = new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Arrays.asList(photo.getPath())));
        screen.onActivityResult(2, Activity.RESULT_OK, picked);
        // The mask appears without the main looper being idled, so the test polls for up to 100 ×
        // 20 ms = 2 s. If it times out, the faces are still returned and the caller's assertions
        // fail.
        for (int i = 0; i < 100 && screen.renderer.realTimeManager.getMaskModel() == null; i++) {
            Thread.sleep(20);
        }
        return screen.renderer.realTimeManager.getModelFaces();
    }

    @Test
    public void theAudioTrackIsExtractedToAac() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sound.mp4");
        Files.write(clip.toPath(), new byte[]{0});
        // An AAC track at 44100 Hz with one channel.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        byte[] sample = {10, 20, 30, 40};
        // Robolectric's extractor serves this one-sample track for the clip's path.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), format, sample);
        File aac = new File(clip.getParent(), "sound.aac");

        AudioCodec.extractAudio(clip.getPath(), aac.getPath(), null);

        byte[] out = Files.readAllBytes(aac.toPath());
        // 11 bytes is a 7-byte header followed by the 4 sample bytes.
        assertEquals(11, out.length);
        // 0xFF and 0xF1 are the fixed opening bytes of an ADTS frame header.
        assertEquals((byte) 0xFF, out[0]);
        assertEquals((byte) 0xF1, out[1]);
        assertArrayEquals(sample, Arrays.copyOfRange(out, 7, 11));
    }
}
