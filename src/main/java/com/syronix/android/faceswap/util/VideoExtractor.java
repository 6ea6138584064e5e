/*
 * Decoding is one blocking call, videoDecode, driven by an IFrameCallback that the caller sets
 * beforehand. Its callbacks fire in this order: onGetFps, then onAudio for every audio sample,
 * then onFrame for each frame, then onFrameEnd, and last onSuccessEnd or onCancel. A missing video
 * track or any exception ends the run in onFailEnd instead. Another thread can stop the frame loop
 * with setState(STATE_CANCEL), the only state read across threads. width and height are filled
 * before onGetFps, so readers after that callback see the real size. toNv21 turns each decoded
 * image into the byte layout onFrame delivers.
 */
package com.syronix.android.faceswap.util;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Decodes a video for the face swap compose: reports the frame rate, duration and audio format,
 * hands over the audio samples as they are, then every frame as tight NV21 (1-based index, the
 * last one flagged), then the frame count and how it ended. Runs on the caller's thread.
 */
public class VideoExtractor {
    public static final String TAG = "VideoExtractor";
    /**
     * Checked before each pass of the decode loop and again after it; any other value lets
     * decoding go on.
     */
    public static final int STATE_CANCEL = 1;
    /**
     * volatile so that a setState made on another thread is seen by the decode loop without
     * locking.
     */
    private volatile int state;
    private IFrameCallback callback;
    /**
     * Zero until videoDecode reads the track format; FaceSwapEngine.selectFace treats zero as
     * unknown and falls back to face 0.
     */
    public int width;
    public int height;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCallback(IFrameCallback callback) {
        this.callback = callback;
    }

    /**
     * A cancel inside the frame loop reports onCancel without onFrameEnd, while a cancel raised
     * during the last callbacks still gets onFrameEnd first.
     */
    public void videoDecode(Context context, Uri uri) {
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            // Two extractors keep separate read positions, so the audio track can be read to its
            // end first without moving the video track's position.
            setSource(videoExtractor, context, uri);
            setSource(audioExtractor, context, uri);
            int videoTrack = -1;
            int audioTrack = -1;
            // Only the first video and the first audio track are taken; tracks without a MIME type
            // are skipped.
            for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
                String mime = videoExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime == null) continue;
                if (videoTrack < 0 && mime.startsWith("video/")) videoTrack = i;
                if (audioTrack < 0 && mime.startsWith("audio/")) audioTrack = i;
            }
            // Fails before onGetFps; the finally block still releases both extractors.
            if (videoTrack < 0) {
                callback.onFailEnd();
                return;
            }
            MediaFormat format = videoExtractor.getTrackFormat(videoTrack);
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
            // A format without a frame rate is taken as 30 fps; a missing duration is reported as
            // 0.
            int fps = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
            long duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            // A null audio format makes VideoEncoder write a video-only file.
            MediaFormat audioFormat = audioTrack >= 0 ? audioExtractor.getTrackFormat(audioTrack) : null;
            callback.onGetFps(fps, duration, audioFormat);

            if (audioTrack >= 0) {
                audioExtractor.selectTrack(audioTrack);
                // One buffer is reused for every sample, so onAudio must write or copy the data
                // before it returns; VideoEncoder.writeAudio does one of the two.
                ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int size;
                while ((size = audioExtractor.readSampleData(buffer, 0)) >= 0) {
                    info.set(0, size, audioExtractor.getSampleTime(), audioExtractor.getSampleFlags());
                    callback.onAudio(buffer, info);
                    audioExtractor.advance();
                }
            }

            videoExtractor.selectTrack(videoTrack);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // Flexible YUV makes getOutputImage return YUV_420_888 images that toNv21 can read
            // whatever the decoder's own layout.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            decoder.configure(format, null, null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            int index = 0;
            // A frame is held back until the next one (or the end) shows whether it is the last.
            byte[] held = null;
            // Input and output are interleaved in one loop, each dequeue waiting up to 10 ms
            // (10000 µs).
            while (state != STATE_CANCEL) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = videoExtractor.readSampleData(decoder.getInputBuffer(in), 0);
                        // A negative size means no samples remain: one empty buffer carries
                        // end-of-stream, and inputDone stops further input.
                        if (size < 0) {
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, videoExtractor.getSampleTime(), 0);
                            videoExtractor.advance();
                        }
                    }
                }
                int out = decoder.dequeueOutputBuffer(info, 10000);
                // Try-again and format or buffer change codes carry no frame; the loop just goes
                // round again.
                if (out < 0) {
                    continue;
                }
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // The end-of-stream buffer may carry no data, in which case no frame is added.
                if (info.size > 0) {
                    Image image = decoder.getOutputImage(out);
                    byte[] nv21 = toNv21(image);
                    image.close();
                    // Frames A, B, C: A is held; B gives onFrame(1, A, false); C gives onFrame(2,
                    // B, false); after the loop onFrame(3, C, true) and onFrameEnd(3).
                    if (held != null) {
                        callback.onFrame(++index, held, false);
                    }
                    held = nv21;
                }
                // The image was already closed after conversion, so the buffer can go back to the
                // decoder.
                decoder.releaseOutputBuffer(out, false);
                if (end) {
                    break;
                }
            }
            // On cancel the held frame is dropped and onFrameEnd is not called.
            if (state == STATE_CANCEL) {
                callback.onCancel();
                return;
            }
            if (held != null) {
                callback.onFrame(++index, held, true);
            }
            callback.onFrameEnd(index);
            // Checked again because the last onFrame or onFrameEnd may have set the cancel state.
            if (state == STATE_CANCEL) {
                callback.onCancel();
            } else {
                callback.onSuccessEnd();
            }
        } catch (Exception e) {
            Log.e(TAG, "videoDecode failed: " + e, e);
            callback.onFailEnd();
        } finally {
            if (decoder != null) {
                try {
                    decoder.stop();
                    decoder.release();
                } catch (Exception e) {
                }
            }
            videoExtractor.release();
            audioExtractor.release();
        }
    }

    /**
     * A Uri without a scheme is read as a plain file path.
     */
    private static void setSource(MediaExtractor extractor, Context context, Uri uri) throws Exception {
        if (uri.getScheme() == null) {
            extractor.setDataSource(uri.getPath());
        } else {
            extractor.setDataSource(context, uri, null);
        }
    }

    /**
     * Tight NV21 (Y plane, then V/U interleaved) from a YUV_420_888 image, whatever its strides.
     */
    public static byte[] toNv21(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // NV21 uses 12 bits per pixel, so a 4x2 image needs 4*2*12/8 = 12 bytes: 8 luma and 4
        // chroma.
        byte[] nv21 = new byte[w * h * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        int yRow = planes[0].getRowStride();
        // Row and pixel strides allow padded or interleaved planes; only the first w bytes' worth
        // of each row is copied.
        int yPixel = planes[0].getPixelStride();
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                nv21[r * w + c] = y.get(r * yRow + c * yPixel);
            }
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int uvRow = planes[1].getRowStride();
        int uvPixel = planes[1].getPixelStride();
        int pos = w * h;
        // Chroma is subsampled 2x2; for 4x2 this is one row of two V/U pairs, filling bytes 8 to
        // 11.
        for (int r = 0; r < h / 2; r++) {
            for (int c = 0; c < w / 2; c++) {
                // The strides of plane 1 are used to index both chroma buffers.
                int i = r * uvRow + c * uvPixel;
                nv21[pos++] = v.get(i);
                nv21[pos++] = u.get(i);
            }
        }
        return nv21;
    }

    /**
     * All callbacks run on the thread that called videoDecode.
     */
    public interface IFrameCallback {
        void onGetFps(int fps, long durationUs, MediaFormat audioFormat);

        void onFrame(int index, byte[] nv21, boolean isLast);

        void onAudio(ByteBuffer buffer, MediaCodec.BufferInfo info);

        void onFrameEnd(int total);

        void onSuccessEnd();

        void onFailEnd();

        void onCancel();
    }
}
