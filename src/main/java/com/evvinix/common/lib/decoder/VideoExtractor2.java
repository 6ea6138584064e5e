/*
 * Decodes the first video track of a file descriptor with MediaCodec into YUV images, converts
 * each to upright RGBA and hands it to frameCallback. Before handing over a frame it sleeps until
 * that frame's presentation time, counted from when decoding began. The callback sees onVideoInfo
 * once, then onFrame for each decoded frame, then onFrameEnd at end of stream or on a stop
 * request; onFailEnd comes instead when no video track exists or a step throws. frameCallback must
 * be set before extractFrames is called. The decoder and extractor are released in the finally
 * block on every exit.
 */
package com.evvinix.common.lib.decoder;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.FileDescriptor;
import java.nio.ByteBuffer;

/**
 * Plays a video's frames in real time for the GL screens: decodes each frame to RGBA, turned
 * upright by the video's rotation, and hands it over at its presentation time. Runs on the
 * caller's thread until the end or until state is set to 1.
 */
public class VideoExtractor2 {
    public static final String TAG = "VideoExtractor2";
    public static final int TYPE_VIDEO = 1;
    /**
     * Read by the decode loop on every pass, so writing 1 from another thread stops it after the
     * current pass; the loop then still reports onFrameEnd, not onFailEnd.
     */
    public volatile int state;
    public IFrameCallback frameCallback;

    public interface IFrameCallback {
        void onVideoInfo(int width, int height, int rotation, long durationUs);

        void onFrame(int type, byte[] rgba, long ptsUs, boolean isLastFrame);

        void onFrameEnd(int type);

        void onFailEnd();
    }

    public void extractFrames(FileDescriptor fd) {
        // Clears any earlier stop request, so a 1 written before this call has no effect.
        state = 0;
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(fd);
            int track = -1;
            // The first track whose MIME type starts with video/ is used, and only that track is
            // selected, so readSampleData returns only its samples.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0) {
                frameCallback.onFailEnd();
                return;
            }
            MediaFormat format = extractor.getTrackFormat(track);
            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);
            // Duration in microseconds, or 0 when the container does not state it.
            long duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            // Read before decoding because toRgba needs it for every frame; width and height
            // passed on are the unrotated track size, so with rotation 90 a 1920x1080 track gives
            // frames 1080 wide and 1920 tall.
            int rotation = readRotation(fd, format);
            frameCallback.onVideoInfo(width, height, rotation, duration);

            extractor.selectTrack(track);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // Flexible YUV 4:2:0 output makes getOutputImage return YUV_420_888 images, the layout
            // toRgba reads.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            // No output surface, so decoded frames stay in codec buffers and are read as Images
            // instead of being rendered.
            decoder.configure(format, null, null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            // Wall-clock origin for pacing; it is taken before the decoder has produced anything,
            // so startup time counts toward the first frame's wait.
            long startMs = System.currentTimeMillis();
            while (state != 1) {
                if (!inputDone) {
                    // Both dequeues wait at most 10 ms, so the loop keeps checking state while it
                    // alternates between feeding input and draining output.
                    int in = decoder.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                        // A negative size means no samples are left; an empty buffer flagged end
                        // of stream makes the decoder flush, and no more input is queued after it.
                        if (size < 0) {
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                // Negative results, such as try-again or a format change, carry no frame, so the
                // loop starts its next pass.
                int out = decoder.dequeueOutputBuffer(info, 10000);
                if (out < 0) {
                    continue;
                }
                boolean last = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // An empty end-of-stream buffer produces no onFrame call; then no frame arrives
                // with isLastFrame true and the end shows only through onFrameEnd.
                if (info.size > 0) {
                    Image image = decoder.getOutputImage(out);
                    byte[] rgba = toRgba(image, rotation);
                    image.close();
                    // Time until this frame is due: a frame at 500000 us with 320 ms already
                    // elapsed waits 180 ms, and a late frame is delivered at once.
                    long waitMs = info.presentationTimeUs / 1000 - (System.currentTimeMillis() - startMs);
                    if (waitMs > 0) {
                        Thread.sleep(waitMs);
                    }
                    frameCallback.onFrame(TYPE_VIDEO, rgba, info.presentationTimeUs, last);
                }
                // Render is false because there is no surface to render to.
                decoder.releaseOutputBuffer(out, false);
                if (last) {
                    break;
                }
            }
            frameCallback.onFrameEnd(TYPE_VIDEO);
        } catch (Exception e) {
            Log.e(TAG, "extractFrames failed: " + e, e);
            frameCallback.onFailEnd();
        } finally {
            if (decoder != null) {
                // Errors from stop or release are ignored so the extractor is still released after
                // them.
                try {
                    decoder.stop();
                    decoder.release();
                } catch (Exception e) {
                }
            }
            extractor.release();
        }
    }

    /**
     * Returns degrees of rotation: the track format's rotation key when it is present, otherwise
     * the container metadata read through MediaMetadataRetriever from the same descriptor, and 0
     * when that is absent or any step throws.
     */
    private static int readRotation(FileDescriptor fd, MediaFormat format) {
        if (format.containsKey(MediaFormat.KEY_ROTATION)) {
            return format.getInteger(MediaFormat.KEY_ROTATION);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fd);
            String r = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return r == null ? 0 : Integer.parseInt(r);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // A failing release is ignored so it cannot replace the value already being
                // returned.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * RGBA bytes of a YUV_420_888 image (BT.601), rotated clockwise by rotation degrees.
     */
    public static byte[] toRgba(Image image, int rotation) {
        int w = image.getWidth();
        int h = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuf = planes[0].getBuffer();
        ByteBuffer uBuf = planes[1].getBuffer();
        ByteBuffer vBuf = planes[2].getBuffer();
        int yRow = planes[0].getRowStride();
        int yPixel = planes[0].getPixelStride();
        int uvRow = planes[1].getRowStride();
        int uvPixel = planes[1].getPixelStride();
        // turn folds any value, negatives included, into 0..359, so -90 is handled as 270; swap
        // marks quarter turns, for which the output is h pixels wide.
        boolean swap = rotation % 180 != 0;
        int turn = (rotation % 360 + 360) % 360;
        int outW = swap ? h : w;
        // The byte count is the same in either orientation, four bytes per pixel.
        byte[] rgba = new byte[w * h * 4];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                // Row and pixel strides come from the planes, so padded rows and interleaved
                // chroma (pixel stride 2) are read the same way as planar chroma (pixel stride 1).
                int y = yBuf.get(r * yRow + c * yPixel) & 0xff;
                // One chroma sample covers a 2x2 block, so row and column are halved; the U
                // plane's strides serve for V too, which YUV_420_888 guarantees are equal.
                int uvIndex = (r / 2) * uvRow + (c / 2) * uvPixel;
                int u = (uBuf.get(uvIndex) & 0xff) - 128;
                int v = (vBuf.get(uvIndex) & 0xff) - 128;
                int x2;
                int y2;
                // Destination of source pixel (c, r) after the clockwise turn; with w 4, h 2 and
                // turn 90, pixel r 0, c 3 lands at x2 1, y2 3, which is byte offset (3 * 2 + 1) *
                // 4 = 28.
                switch (turn) {
                    case 90: x2 = h - 1 - r; y2 = c; break;
                    case 180: x2 = w - 1 - c; y2 = h - 1 - r; break;
                    case 270: x2 = r; y2 = w - 1 - c; break;
                    default: x2 = c; y2 = r; break;
                }
                int o = (y2 * outW + x2) * 4;
                // Each channel is clamped to 0..255 before the byte cast; y 100 and v 50 give red
                // 100 + 70 = 170, kept as a byte whose unsigned value is 170.
                rgba[o] = (byte) clamp(y + (int) (1.402f * v));
                rgba[o + 1] = (byte) clamp(y - (int) (0.344f * u + 0.714f * v));
                rgba[o + 2] = (byte) clamp(y + (int) (1.772f * u));
                // Alpha is always fully opaque.
                rgba[o + 3] = (byte) 0xff;
            }
        }
        return rgba;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
