/*
 * A single test runs two composes through the callback that VideoSwapManager hands its
 * VideoExtractor. It initialises the SDK and gives a people bitmap with one bright square. It then
 * uses reflection to put in the extractor, thumbnail loader, frame size, pending limit and a
 * recording encoder. A background thread keeps Robolectric's clock moving while frames are fed,
 * and a semaphore released by onSuccessEnd marks each compose's end. The second compose follows a
 * cancelled one and uses a FaceSwapper whose swap returns no bitmap.
 */
package com.syronix.android.faceswap.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.syronix.android.faceswap.FaceSwapper;
import com.syronix.android.faceswap.SwapCallback;
import com.syronix.android.faceswap.util.VideoExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Drives VideoSwapManager's decoder callbacks with frames made here: frames with a face go through
 * detection, FaceSwapEngine/FaceSwapper and the RGBA to NV21 conversion, faceless ones go as they
 * are; all reach the encoder in index order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoComposeTest {
    /**
     * Frame size shared by the encoder, the extractor and the NV21 frames made here.
     */
    static final int W = 64;
    static final int H = 64;

    /**
     * Keeps each NV21 array and presentation time in call order instead of encoding, and notes
     * whether finish ran.
     */
    static class RecordingEncoder extends VideoEncoder {
        final List<byte[]> frames = new ArrayList<>();
        final List<Long> pts = new ArrayList<>();
        boolean finished;

        RecordingEncoder() {
            super(W, H);
        }

        @Override
        public synchronized void encodeFrame(byte[] nv21, long ptsUs, boolean unused) {
            frames.add(nv21);
            pts.add(ptsUs);
        }

        @Override
        public synchronized void finish() {
            finished = true;
        }
    }

    static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass is not found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** NV21 frame; with a face (for the stand-in detector) it has a bright square on a dark ground. */
    static byte[] frame(boolean face) {
        // 64 x 64 x 3 / 2 = 6144 bytes: 4096 luma bytes, then 2048 chroma bytes left at 128, so
        // the frame has no colour.
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Pixels with x and y from 17 to 47 form the square: luma 220 there when face is
                // set, 40 everywhere else.
                boolean inside = x > W / 4 && x < W * 3 / 4 && y > H / 4 && y < H * 3 / 4;
                nv21[y * W + x] = (byte) (face && inside ? 220 : 40);
            }
        }
        return nv21;
    }

    @Test
    public void composeSwapsFramesWithAFaceAndEncodesAllInOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VideoSwapManager manager = new VideoSwapManager(context);
        CountDownLatch init = new CountDownLatch(1);
        manager.initSDK(context, init::countDown);
        // initSDK answers through its callback; the latch waits up to 5 s for it.
        assertTrue(init.await(5, TimeUnit.SECONDS));

        Bitmap people = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(people);
        canvas.drawColor(Color.DKGRAY);
        canvas.clipRect(50, 50, 150, 150);
        canvas.drawColor(Color.WHITE);
        // A dark grey picture with a white 100x100 square in the middle; getPeopleInfos must have
        // face data for it.
        manager.setPeople(people);
        assertNotNull(manager.getPeopleInfos());

        List<Float> progress = new ArrayList<>();
        Semaphore done = new Semaphore(0);
        manager.setComposeListener(new VideoSwapManager.IVideoComposeListener() {
            public void onProgress(float p) { progress.add(p); }
            public void onSuccessEnd() { done.release(); }
            public void onFailEnd() { }
            public void onCancel() { }
            public void onGetThum(Bitmap thumbnail) { }
        });

        // What startDecode sets up before the decoder starts calling back.
        VideoExtractor extractor = new VideoExtractor();
        extractor.width = W;
        extractor.height = H;
        set(manager, "extractor", extractor);
        set(manager, "thumbnailLoader", new VideoThumbnailLoader(context, Uri.parse("/none.mp4")));
        set(manager, "frameWidth", W);
        set(manager, "frameHeight", H);
        set(manager, "maxPending", 4);
        // The manager's own decoder callback, called below as a decoder would call it.
        VideoExtractor.IFrameCallback callback = (VideoExtractor.IFrameCallback) get(manager, "callback");

        // The manager's waits time out on SystemClock, which Robolectric holds still: let it run.
        Thread clock = new Thread(() -> {
            // Adds 100 ms of system time every 20 ms until interrupted; an interrupt during sleep
            // clears the flag, so the thread returns there.
            while (!Thread.currentThread().isInterrupted()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        clock.start();
        // At 10 fps, frames 1 to 3 get presentation times of 100000, 200000 and 300000 us, as
        // checked below.
        callback.onGetFps(10, 1000000L, null);
        // Put in after onGetFps and before the first frame, so every frame lands in the recorder.
        RecordingEncoder encoder = new RecordingEncoder();
        set(manager, "encoder", encoder);
        byte[] withFace = frame(true);
        byte[] faceless = frame(false);
        callback.onFrame(1, withFace, false);
        // A separate copy, so the two face frames share no array.
        callback.onFrame(2, withFace.clone(), false);
        callback.onFrame(3, faceless, true);
        callback.onFrameEnd(3);
        callback.onSuccessEnd();

        // Waits up to 5 s for onSuccessEnd to release the semaphore.
        assertTrue(done.tryAcquire(5, TimeUnit.SECONDS));
        assertTrue(encoder.finished);
        assertEquals(3, encoder.frames.size());
        assertEquals(Arrays.asList(100000L, 200000L, 300000L), encoder.pts);
        // The swapped frames come back through RGBA -> NV21 in the frame's size ...
        assertEquals(W * H * 3 / 2, encoder.frames.get(0).length);
        assertFalse(Arrays.equals(withFace, encoder.frames.get(0)));
        // ... the faceless frame is encoded as decoded.
        assertArrayEquals(faceless, encoder.frames.get(2));
        // Progress ends at 100, and the cached video is video.tmp in the app's files directory.
        assertEquals(100f, progress.get(progress.size() - 1), 0f);
        assertEquals(manager.getCacheVideoName(), context.getFilesDir() + "/video.tmp");

        // A compose cancelled before its frames came does not cancel the next one; there a swap
        // that gives no bitmap leaves its frame as decoded.
        set(manager, "extractor", new VideoExtractor());
        // With an empty extractor in place, the manager is cancelled and the callback told; the
        // real extractor then goes back for the next compose.
        manager.cancelCompose();
        callback.onCancel();
        // Every swap now answers with a null bitmap; the instance is cleared at the end so later
        // code gets the normal swapper again.
        FaceSwapper.instance = new FaceSwapper() {
            @Override
            public void swapFaces(Bitmap t, Bitmap s, float[] p, float m, SwapCallback c) {
                c.onResult(null);
            }
        };
        set(manager, "extractor", extractor);
        callback.onGetFps(10, 1000000L, null);
        RecordingEncoder second = new RecordingEncoder();
        set(manager, "encoder", second);
        // Frames of the second compose come from another thread while this one waits on the
        // semaphore.
        new Thread(() -> {
            callback.onFrame(1, withFace, false);
            callback.onFrame(2, faceless, true);
            callback.onFrameEnd(2);
            callback.onSuccessEnd();
        }).start();
        assertTrue(done.tryAcquire(5, TimeUnit.SECONDS));
        clock.interrupt();
        FaceSwapper.instance = null;
        assertEquals(2, second.frames.size());
        // The face frame went to the encoder unchanged, since the swap gave no bitmap.
        assertArrayEquals(withFace, second.frames.get(0));
    }
}
