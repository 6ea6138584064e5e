/*
 * Replaces a face in each frame of a video with the face from a chosen bitmap and re-encodes the
 * frames into a temporary video file. VideoExtractor callbacks detect faces in each YUV frame and
 * send the frame either to FaceSwapEngine or straight to a background task, and each finished
 * frame is serialized to a numbered file in a cache directory. A second thread, started once the
 * frame rate is known, reads those files in index order and feeds VideoEncoder, so frames may
 * finish out of order yet are encoded in order. slotSignal caps in-flight tasks at maxPending, and
 * progressSignal wakes the encoding thread and the end-of-video wait.
 */
package com.syronix.android.faceswap.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ConditionVariable;
import android.util.Log;

import com.aiwks.aw3d.Aw3dApi;
import com.syronix.android.FaceDetectApi;
import com.syronix.android.faceswap.FaceSwapper;
import com.syronix.android.faceswap.SwapCallback;
import com.syronix.android.faceswap.util.FileUtils;
import com.syronix.android.faceswap.util.ModelAssets;
import com.syronix.android.faceswap.util.TaskExecutor;
import com.syronix.android.faceswap.util.VideoExtractor;
import com.syronix.android.util.FaceInfo;
import com.syronix.yuvUtil.YuvEncodeJni;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoSwapManager {
    public static final String TAG = "VideoSwapManager";

    /**
     * Passed as the mode argument of every faceDetectInit call here.
     */
    public static final int DETECT_MODE = 3;

    private Context context;
    private Bitmap people;
    private FaceInfo peopleInfo;
    private FaceInfo[] peopleInfos;
    private IVideoComposeListener listener;
    private VideoExtractor extractor;
    private VideoEncoder encoder;
    private VideoThumbnailLoader thumbnailLoader;
    private File cacheFile;
    private Uri videoUri;
    private int estimatedFrames;
    private int totalFrames;
    private float progress;
    private int maxPending;
    /**
     * Holds recent frames in which no face was found, oldest first, at most 15, so they can be
     * rechecked once a face appears.
     */
    private LinkedBlockingDeque<byte[]> pendingFrames = new LinkedBlockingDeque<byte[]>(15);
    /**
     * Counts frames added since the last flush; onFrame compares it with 15 rather than asking the
     * deque for its size.
     */
    private int queuedCount;
    /**
     * Number of save or swap tasks started but not yet finished; writeFrame and swapFrame block
     * while it is at maxPending.
     */
    private AtomicInteger pendingTasks = new AtomicInteger();
    /**
     * Opened whenever a task finishes or the compose is cancelled, waking a decoder thread that is
     * waiting for a free slot.
     */
    private ConditionVariable slotSignal = new ConditionVariable();
    /**
     * Opened when a frame file is written, when decoding ends and on cancel; the encoding thread
     * and onSuccessEnd wait on it.
     */
    private ConditionVariable progressSignal = new ConditionVariable();
    /**
     * Set only once decoding has ended, so smoothFrame runs only on the last few frames.
     */
    private boolean smoothEnabled;
    private String cacheDir;
    private String tempVideoPath;
    private int faceIndex = 0;
    private int frameWidth;
    private int frameHeight;
    private long startTime;
    private boolean decodeFinished;
    private boolean framesDrained;
    private boolean composing;
    private boolean cancelled = false;
    private boolean faceLocked;
    private boolean initialized = false;
    private float[] extraPoints;

    /**
     * Receives decoder events; onFrame and onFrameEnd run on the decoding side, while the encoding
     * loop runs on a TaskExecutor thread started from onGetFps.
     */
    private VideoExtractor.IFrameCallback callback = new VideoExtractor.IFrameCallback() {
        @Override
        public void onCancel() {
            Log.d(TAG, "onCancel");
            // Wakes the encoding thread so that it can see the cancel state and return.
            progressSignal.open();
            if (cacheFile != null && cacheFile.exists()) {
                cacheFile.delete();
                cacheFile = null;
            }
            reset();
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public void onSuccessEnd() {
            Log.d(TAG, "onSuccessEnd");
            // Polls in 300 ms steps until the encoding thread has written every frame; the encoder
            // must be finished before reset releases it.
            while (!framesDrained) {
                progressSignal.close();
                progressSignal.block(300);
            }
            encoder.finish();
            reset();
            if (listener != null) {
                listener.onSuccessEnd();
            }
            Log.d(TAG, "VideoEncodeOver");
        }

        @Override
        public void onFailEnd() {
            Log.d(TAG, "onFailEnd");
            if (cacheFile != null && cacheFile.exists()) {
                cacheFile.delete();
                cacheFile = null;
            }
            reset();
            if (listener != null) {
                listener.onFailEnd();
            }
        }

        @Override
        public void onFrameEnd(int frames) {
            Log.d(TAG, "onFrameEnd : " + frames);
            totalFrames = frames;
            smoothEnabled = true;
            FaceSwapEngine.getInstance().resetFace(people);
            // Flushes the frames still held without a face, giving the last one index totalFrames.
            // With 3 held and totalFrames 100, they get 98, 99 and 100.
            int remaining = pendingFrames.size();
            byte[] frame;
            while ((frame = pendingFrames.pollFirst()) != null) {
                int frameIdx = totalFrames - --remaining;
                writeFrame(frame, frameIdx, false);
            }
            // Waits until all save and swap tasks are done, so decodeFinished means every frame
            // file exists.
            while (pendingTasks.get() > 0) {
                slotSignal.close();
                slotSignal.block(300);
            }
            decodeFinished = true;
            progressSignal.open();
            Log.d(TAG, "VideoDecodeOver");
        }

        @Override
        public void onGetFps(int fps, long duration, MediaFormat audioFormat) {
            // The whole-second count drops the fraction: 10,500,000 gives 10 seconds, and at 30
            // fps estimatedFrames is 300.
            long durationSec = duration / 1000000L;
            estimatedFrames = (int) durationSec * fps;
            totalFrames = estimatedFrames;

            thumbnailLoader.setFps(fps);
            // Any leftover output file is replaced by an empty one before the encoder starts
            // writing into it.
            cacheFile = new File(tempVideoPath);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            try {
                cacheFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            encoder = new VideoEncoder(frameWidth, frameHeight);
            encoder.start(cacheFile, fps, audioFormat, false);
            Log.d(TAG, "fps : " + fps + ", duration : " + duration + ", allFrame : " + estimatedFrames);
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Stays blocked until the first frame file or the end of decoding opens the
                    // signal.
                    progressSignal.close();
                    progressSignal.block();

                    // Frame files are numbered from 1; i moves forward only when file i exists,
                    // which keeps the output in order even when tasks finish out of order.
                    int i = 1;
                    while (true) {
                        if (extractor == null) {
                            break;
                        }
                        // STATE_CANCEL is what cancelCompose sets. This path returns without setting
                        // framesDrained.
                        if (extractor.getState() == VideoExtractor.STATE_CANCEL) {
                            return;
                        }
                        File frameFile = new File(cacheDir + i);
                        if (!frameFile.exists()) {
                            // Ends only when no task can still write a file and i has reached the
                            // final frame count; otherwise it waits up to 300 ms for more files
                            // while decoding runs.
                            if (pendingTasks.get() == 0 && decodeFinished && i >= totalFrames) {
                                onFramesDone();
                                break;
                            }
                            if (!decodeFinished) {
                                progressSignal.close();
                                progressSignal.block(300);
                            }
                        } else {
                            byte[] data = loadFrame(i);
                            if (data != null) {
                                if (thumbnailLoader == null) {
                                    break;
                                }
                                // Timestamps grow linearly with the frame number: frame 3 gets
                                // three times the loader's frame time.
                                long pts = thumbnailLoader.getFrameTime() * i;
                                // Only the last maxPending frames of the video go through
                                // smoothFrame, and only after decoding has ended.
                                if (smoothEnabled && (totalFrames - i) < maxPending) {
                                    data = smoothFrame(data);
                                }
                                if (cancelled) {
                                    break;
                                }
                                if (encoder != null) {
                                    encoder.encodeFrame(data, pts, false);
                                } else {
                                    break;
                                }
                            }
                            i++;
                        }
                    }
                    // Lets the loop in onSuccessEnd stop waiting.
                    framesDrained = true;
                    progressSignal.open();
                }
            });
        }

        @Override
        public void onFrame(int frameIndex, byte[] frameData, boolean isLast) {
            if (extractor.getState() == VideoExtractor.STATE_CANCEL) {
                return;
            }
            // A frame without a face is not swapped; the face target is reset and the next face
            // found is chosen again.
            FaceInfo[] faces = FaceDetectApi.faceDetectYUV(frameData, frameWidth, frameHeight, 0);
            if (faces == null || faces.length == 0) {
                FaceSwapEngine.getInstance().resetFace(people);
                faceLocked = false;
                if (isLast) {
                    int remaining = pendingFrames.size();
                    byte[] frame;
                    while ((frame = pendingFrames.pollFirst()) != null) {
                        // The oldest held frame gets the lowest index: with 3 held and frameIndex
                        // 10, they are written as 7, 8 and 9 before frame 10.
                        int idx = frameIndex - remaining--;
                        writeFrame(frame, idx, false);
                    }
                    queuedCount = 0;
                    writeFrame(frameData, frameIndex, isLast);
                } else if (queuedCount < 15) {
                    pendingFrames.addLast(frameData);
                    queuedCount++;
                } else {
                    // When 15 frames are already held, the oldest one, index frameIndex minus 15,
                    // is written unswapped to make room.
                    byte[] oldFrame = pendingFrames.pollFirst();
                    pendingFrames.addLast(frameData);
                    writeFrame(oldFrame, frameIndex - 15, false);
                }
                return;
            }
            // A face was found; detectFaces runs detection again and its result is used if it
            // found any face.
            FaceInfo[] refined = detectFaces(frameData);
            if (refined != null && refined.length != 0) {
                faces = refined;
            }
            // The face to swap is chosen once and kept until a frame without a face clears
            // faceLocked.
            if (!faceLocked) {
                faceIndex = FaceSwapEngine.getInstance().selectFace(faces);
                faceLocked = true;
            }
            // Held frames are rechecked before the current one is swapped, so their indices come
            // before frameIndex.
            if (pendingFrames.peekFirst() != null) {
                flushPendingFrames(frameIndex);
            }
            FaceSwapper.getInstance().setMode(FaceSwapper.MODE_STREAM);
            swapFrame(frameData, faces, frameIndex, isLast);
        }

        @Override
        public void onAudio(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            encoder.writeAudio(buffer, bufferInfo);
        }
    };
    private float[] lastPoints = new float[200];

    /**
     * If the model assets are not ready, they are copied and detection is set up on a new thread;
     * otherwise this happens on the caller's thread. initialized becomes true only when
     * faceDetectInit returns 0, but initOver is called in both cases, so the listener should check
     * the result by calling startVideoCompose or setPeople.
     */
    public void initSDK(final Context context, final IVideoInit initListener) {
        if (!ModelAssets.isReady(context)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ModelAssets assets = new ModelAssets();
                    assets.copy(context);
                    int result = FaceDetectApi.faceDetectInit(ModelAssets.getModelPath(context), DETECT_MODE);
                    Aw3dApi.AW3DInit();
                    initialized = result == 0;
                    if (initListener != null) {
                        initListener.initOver();
                    }
                }
            });
            thread.start();
        } else {
            int result = FaceDetectApi.faceDetectInit(ModelAssets.getModelPath(context), DETECT_MODE);
            Aw3dApi.AW3DInit();
            initialized = result == 0;
            if (initListener != null) {
                initListener.initOver();
            }
        }
    }

    public VideoSwapManager(Context context) {
        this.context = context;
        FaceSwapper.getInstance().init();
        VideoComposeConfig.init(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // Deletes any frame files left in the cache directory from earlier work.
        initCacheDirs();
        Log.w(TAG, "jar version : SYRONIX_FACESWAP_V2.3.3");
    }

    /**
     * Runs on a TaskExecutor thread. The frame size comes from the thumbnail if one loads,
     * otherwise from the loader.
     */
    private void startDecode() {
        thumbnailLoader = new VideoThumbnailLoader(this.context, this.videoUri);
        Bitmap thumb = thumbnailLoader.loadThumbnail(1000);
        frameWidth = thumb != null ? thumb.getWidth() : thumbnailLoader.getWidth();
        frameHeight = thumb != null ? thumb.getHeight() : thumbnailLoader.getHeight();
        if (cancelled) {
            callback.onCancel();
            return;
        }
        if (listener != null) {
            listener.onGetThum(thumb);
        }
        extractor = new VideoExtractor();
        extractor.setCallback(callback);
        FaceSwapEngine.getInstance().setExtractor(extractor);
        int cores = Runtime.getRuntime().availableProcessors();
        // Allows a few more tasks than there are cores; with 8 cores, 12 frames may be in flight.
        maxPending = cores + 4;
        startTime = System.currentTimeMillis();
        extractor.videoDecode(this.context, this.videoUri);
        composing = true;
    }

    /**
     * Rechecks the held frames from newest to oldest. Detection stops at the first frame without a
     * face, and every older frame is then written unswapped. The frames are then replayed oldest
     * first; with 3 held and endIdx 10, frames 9, 8 and 7 are scanned and 7, 8 and 9 are written.
     */
    private void flushPendingFrames(int endIdx) {
        LinkedBlockingDeque<byte[]> temp = new LinkedBlockingDeque<byte[]>(15);
        HashMap<Integer, FaceInfo[]> faceMap = new HashMap<Integer, FaceInfo[]>();
        boolean hasFace = true;

        byte[] frame;
        int count = 0;
        while ((frame = pendingFrames.pollLast()) != null) {
            count++;
            int idx = endIdx - count;
            if (hasFace) {
                FaceInfo[] faces = FaceDetectApi.faceDetectYUV(frame, frameWidth, frameHeight, 0);
                FaceInfo[] refined = detectFaces(frame);
                if (refined != null && refined.length != 0) {
                    faces = refined;
                }
                if (faces != null && faces.length != 0) {
                    faceMap.put(idx, faces);
                } else {
                    faceMap.put(idx, null);
                    hasFace = false;
                }
                temp.addLast(frame);
            } else {
                faceMap.put(idx, null);
                temp.addLast(frame);
            }
        }

        while ((frame = temp.pollLast()) != null) {
            int idx = endIdx - count--;
            FaceInfo[] faces = faceMap.get(idx);
            if (faces != null && faces.length != 0) {
                // Detection is run once more on the frame just before it is swapped; its result is
                // not used.
                FaceDetectApi.faceDetectYUV(frame, frameWidth, frameHeight, 0);
                FaceSwapper.getInstance().setMode(FaceSwapper.MODE_STREAM);
                swapFrame(frame, faces, idx, false);
            } else {
                writeFrame(frame, idx, false);
            }
        }
        faceMap.clear();
        queuedCount = 0;
    }

    /**
     * Progress is measured against the larger of the estimated and the known frame count, and it
     * only rises. Frame 150 of 300 reports 50; a value of 100 or more is never reported.
     */
    private void updateProgress(int frameIndex, boolean isLast) {
        int baseline = totalFrames < estimatedFrames ? estimatedFrames : totalFrames;
        float currentProgress = (frameIndex * 1.0f / baseline) * 100.0f;
        if (currentProgress > progress && currentProgress < 100.0f) {
            progress = currentProgress;
            float displayProgress = isLast ? 100.0f : currentProgress;
            if (listener != null) {
                listener.onProgress(displayProgress);
            }
        }
    }

    /**
     * Each frame is written as a serialized byte array to a file named by its index. Locking on
     * this keeps writes and loadFrame reads from overlapping.
     */
    private void saveFrame(int frameIndex, byte[] data) {
        synchronized (this) {
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                File frameFile = new File(cacheDir + frameIndex);
                frameFile.createNewFile();
                fos = new FileOutputStream(frameFile);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(data);
            } catch (Exception e) {
                Log.w(TAG, "compressToFile e:" + e);
                e.printStackTrace();
            } finally {
                closeSilently(fos);
                closeSilently(oos);
            }
        }
    }

    /**
     * The points are stored as x, y pairs, and each range below is smoothed on its own, with a
     * tolerance set by its magnitude.
     */
    private void smoothLandmarks(FaceInfo face) {
        smoothRange(face, 0, 19, 3);

        // Points 8 to 10 are pushed 25% further away from points 85, 84 and 83: x 100 with a
        // partner at 120 becomes 95. lastPoints keeps the values from before this push.
        face.points[16] += (face.points[170] - face.points[16]) * -0.25f;
        face.points[17] += (face.points[171] - face.points[17]) * -0.25f;
        face.points[18] += (face.points[168] - face.points[18]) * -0.25f;
        face.points[19] += (face.points[169] - face.points[19]) * -0.25f;
        face.points[20] += (face.points[166] - face.points[20]) * -0.25f;
        face.points[21] += (face.points[167] - face.points[21]) * -0.25f;

        smoothRange(face, 19, 39, 3);
        smoothRange(face, 39, 63, 1);
        smoothRange(face, 63, 75, 3);
        smoothRange(face, 75, 95, 1);
    }

    /**
     * Adds up the absolute x and y movement of points start to end-1 since the last kept values.
     * If the sum exceeds the threshold, the new points are kept and stored; otherwise the previous
     * ones are copied back, which holds small jitter still. For 19 points, magnitude 3 and a face
     * 275 wide, the threshold is 57.
     */
    private void smoothRange(FaceInfo face, int start, int end, int magnitude) {
        float distance = 0.0f;

        for (int i = start; i < end; i++) {
            distance += Math.abs(lastPoints[i * 2] - face.points[i * 2]);
            distance += Math.abs(lastPoints[i * 2 + 1] - face.points[i * 2 + 1]);
        }

        int count = end - start;
        float threshold = face.getFaceRect().width() * (magnitude * count) * 1.0f / 275.0f;

        if (distance > threshold) {
            System.arraycopy(face.points, start * 2, lastPoints, start * 2, count * 2);
        } else {
            System.arraycopy(lastPoints, start * 2, face.points, start * 2, count * 2);
        }
    }

    /**
     * Saves a frame without swapping, using the same task slots and signals as swapFrame.
     */
    private void writeFrame(final byte[] frame, final int index, final boolean isLast) {
        if (extractor.getState() == VideoExtractor.STATE_CANCEL) {
            return;
        }
        // At most maxPending frames are in flight. The decoding thread waits here until a
        // finishing task or cancelCompose opens slotSignal, then checks for cancel again. The
        // signal is closed before the count is read, so a task that finishes in between still
        // wakes it.
        slotSignal.close();
        if (pendingTasks.get() >= maxPending) {
            slotSignal.block();
            if (extractor.getState() == VideoExtractor.STATE_CANCEL) {
                return;
            }
        }
        pendingTasks.incrementAndGet();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (extractor == null || extractor.getState() == VideoExtractor.STATE_CANCEL) {
                    return;
                }
                // prepareFrame returns the data unchanged, so the decoded bytes are saved as they
                // are.
                byte[] processed = prepareFrame(frame, index);
                saveFrame(index, processed);
                updateProgress(index, isLast);
                pendingTasks.decrementAndGet();
                slotSignal.open();
                progressSignal.open();
            }
        });
    }

    private void swapFrame(final byte[] frame, FaceInfo[] faces, final int index, final boolean isLast) {
        if (extractor.getState() == VideoExtractor.STATE_CANCEL) {
            return;
        }
        slotSignal.close();
        if (pendingTasks.get() >= maxPending) {
            slotSignal.block();
            if (extractor.getState() == VideoExtractor.STATE_CANCEL) {
                return;
            }
        }
        // If the chosen face index is out of range for this frame, the first face is used.
        FaceInfo face = faces[faceIndex >= faces.length ? 0 : faceIndex];
        // Smoothing happens on the decoder thread, before the swap is started, so lastPoints
        // follows frame order.
        smoothLandmarks(face);
        pendingTasks.incrementAndGet();
        FaceSwapEngine.getInstance().swapFace(index, frame, frameWidth, frameHeight, people, face.points, new SwapCallback() {
            @Override
            public void onSwapFailed(int code) {
                if (extractor == null || extractor.getState() == VideoExtractor.STATE_CANCEL) {
                    return;
                }
                byte[] processed = prepareFrame(frame, index);
                saveFrame(index, processed);
                updateProgress(index, isLast);
                pendingTasks.decrementAndGet();
                slotSignal.open();
                progressSignal.open();
            }

            @Override
            public void onSwapped(Bitmap result) {
                if (extractor == null || extractor.getState() == VideoExtractor.STATE_CANCEL) {
                    return;
                }
                // Without a result the frame is saved as decoded, as on a failed swap.
                if (result == null) {
                    onSwapFailed(FaceSwapper.ERROR_INPUT_NULL);
                    return;
                }
                // Four bytes per pixel for ARGB; a 1280 by 720 frame needs 3,686,400 bytes before
                // conversion to NV21.
                int bufferSize = frameWidth * frameHeight * 4;
                ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
                if (buffer != null) {
                    buffer.position(0);
                    if (result != null) {
                        result.copyPixelsToBuffer(buffer);
                    }
                    byte[] yuv = YuvEncodeJni.getInstance().Argb2Yuv(buffer.array(),
                            result.getWidth(), result.getHeight(), result.getWidth() * 4, ImageFormat.NV21);
                    buffer.clear();
                    saveFrame(index, yuv);
                }
                if (result != null) {
                    // The swapped bitmap is recycled once its pixels have been converted, so it
                    // must not be used afterwards.
                    result.recycle();
                }
                updateProgress(index, isLast);
                pendingTasks.decrementAndGet();
                slotSignal.open();
                progressSignal.open();
            }
        }, isLast);
    }

    private byte[] prepareFrame(byte[] data, int index) {
        return data;
    }

    /**
     * Runs detection five times and returns the result of the last run.
     */
    private FaceInfo[] detectFaces(byte[] frame) {
        int retryCount = 0;
        FaceInfo[] faces = null;
        while (retryCount < 5) {
            faces = FaceDetectApi.faceDetectYUV(frame, frameWidth, frameHeight, 0);
            retryCount++;
        }
        return faces;
    }

    private void initCacheDirs() {
        // Both paths are under the app's files directory; each frame file is the cache directory
        // path followed by the frame number.
        this.cacheDir = context.getFilesDir().getAbsolutePath() + File.separator + "VideoThumCache/";
        this.tempVideoPath = context.getFilesDir().getAbsolutePath() + File.separator + "video.tmp";
        FileUtils.deleteFileOrDirectory(cacheDir);
        File cacheFolder = new File(cacheDir);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
    }

    /**
     * Reads a frame written by saveFrame. It returns null if the file cannot be read or parsed,
     * and the encoding loop then skips that index.
     */
    private byte[] loadFrame(int index) {
        synchronized (this) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(cacheDir + index);
                ois = new ObjectInputStream(fis);
                return (byte[]) ois.readObject();
            } catch (Exception e) {
                Log.w(TAG, "getFloatFromFile e:" + e);
                e.printStackTrace();
            } finally {
                closeSilently(fis);
                closeSilently(ois);
            }
            return null;
        }
    }

    private byte[] smoothFrame(byte[] frame) {
        return frame;
    }

    /**
     * Called after cancel, success or failure. It clears all per-compose state, releases the
     * encoder and FaceSwapEngine, and empties the frame cache so that the next compose starts from
     * frame 1.
     */
    private void reset() {
        extractor = null;
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        faceLocked = false;
        faceIndex = 0;
        queuedCount = 0;
        pendingFrames.clear();
        pendingTasks.set(0);
        totalFrames = 0;
        progress = 0.0f;
        smoothEnabled = false;
        composing = false;
        cancelled = false;
        framesDrained = false;
        decodeFinished = false;
        FaceSwapEngine.getInstance().release();
        initCacheDirs();
    }

    /**
     * Faces are detected in the bitmap only once initialization has succeeded, and the first face
     * found becomes the swap target.
     */
    public void setPeople(Bitmap people) {
        this.people = people;
        if (initialized) {
            FaceInfo[] faces = FaceDetectApi.faceDetectBitmap(people, 2, 0);
            peopleInfos = faces;
            if (faces != null && faces.length > 0) {
                setPeoplePts(faces[0]);
            }
        }
    }

    /**
     * The target is passed to FaceSwapEngine only if a bitmap has been set.
     */
    public void setPeoplePts(FaceInfo face) {
        this.peopleInfo = face;
        if (people != null) {
            FaceSwapEngine.getInstance().setTarget(face, people);
        }
    }

    public void setVideoUri(Uri uri) {
        this.videoUri = uri;
    }

    public void setComposeListener(IVideoComposeListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the compose cancelled and opens slotSignal, so that a decoder thread blocked on a full
     * set of tasks wakes and returns.
     */
    public void cancelCompose() {
        cancelled = true;
        if (extractor != null) {
            extractor.setState(VideoExtractor.STATE_CANCEL);
        }
        slotSignal.open();
    }

    /**
     * Recycles the face bitmap, so it must not be used after this call.
     */
    public void destroy() {
        if (people != null && !people.isRecycled()) {
            people.recycle();
        }
        people = null;
        peopleInfo = null;
        videoUri = null;
        thumbnailLoader = null;
        cacheFile = null;
        FaceSwapper.getInstance().release();
    }

    public String getCacheVideoName() {
        return tempVideoPath;
    }

    public Bitmap getPeople() {
        return people;
    }

    public FaceInfo[] getPeopleInfos() {
        return peopleInfos;
    }

    public boolean isComposing() {
        return composing;
    }

    /**
     * Does nothing until initSDK has succeeded. Decoding starts on a TaskExecutor thread, and
     * results arrive through the compose listener.
     */
    public void startVideoCompose() {
        if (!initialized) {
            Log.e(TAG, "manager is not initialized!");
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                startDecode();
            }
        });
    }

    private void onFramesDone() {
    }

    /**
     * Tears down the face detector and sets it up again with the same model path and mode.
     */
    public void resetFaceDetect() {
        FaceDetectApi.faceDetectDestroy();
        FaceDetectApi.faceDetectInit(ModelAssets.getModelPath(context), DETECT_MODE);
    }

    /**
     * Closes the stream if it is present and ignores any exception from close.
     */
    public static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Receives progress, the first thumbnail and exactly one of success, failure or cancel for
     * each compose.
     */
    public interface IVideoComposeListener {
        void onProgress(float progress);

        void onSuccessEnd();

        void onFailEnd();

        void onCancel();

        void onGetThum(Bitmap thumbnail);
    }

    /**
     * Called once initSDK has finished, whether or not detection was set up.
     */
    public interface IVideoInit {
        void initOver();
    }
}
