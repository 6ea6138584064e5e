/*
 * Every entry point takes lock, so draw and stopRecording never overlap. startRecording only picks
 * the output file and raises the flag. The encoder, its EGL input surface and the muxer are built
 * lazily on the first draw after that, so init must have run and width, height and textureId must
 * be set by then. Each recorded frame switches the current EGL surface to the encoder's and back
 * to the caller's surfaces. A failure while drawing a frame drops the recording and frees the
 * encoder; a later startRecording begins a new file.
 */
package com.evvinix.scamera.render;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.scamera.qualetra.animal.AniFaceDrawer;

import java.nio.ByteBuffer;

/**
 * Records the renderer's output texture into an mp4 (outputPath). draw() runs on the GL thread
 * each frame: while recording it draws textureId into the input surface of an H.264 MediaCodec
 * encoder (an EGL window surface in the renderer's own context) and drains the encoder into a
 * MediaMuxer. stopRecording() ends the stream and closes the file before it returns.
 */
public class RecordRenderDrawer {
    public static final String TAG = "RecordRenderDrawer";
    public int width;
    public int height;
    /**
     * Drawn as a 2D texture, because init builds the drawer with externalOES false.
     */
    public int textureId;
    public String outputPath;
    /**
     * Written under lock; volatile makes other threads see the latest value.
     */
    public volatile boolean recording;
    public EGLDisplay eglDisplay;
    public EGLContext eglContext;
    public EGLSurface encoderSurface;
    public AniFaceDrawer drawer;
    public MediaCodec encoder;
    public MediaMuxer muxer;
    /**
     * Stays -1 until the encoder reports its output format and the track is added.
     */
    public int trackIndex = -1;
    /**
     * Samples are written only after this is true, because MediaMuxer must be started before
     * writeSampleData.
     */
    public boolean muxerStarted;
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public final Object lock = new Object();

    /** On the GL thread, once its context is current. */
    public void init() {
        eglDisplay = EGL14.eglGetCurrentDisplay();
        eglContext = EGL14.eglGetCurrentContext();
        // textureId -1 makes draw take the texture on each call, here this object's textureId.
        drawer = new AniFaceDrawer(CommonUtils.getApplication(), -1, false);
    }

    public void startRecording() {
        synchronized (lock) {
            // Every start gets a new file; the muxer opens it only on the first frame.
            outputPath = FileUtil.createVideoFile().getAbsolutePath();
            recording = true;
        }
    }

    public void stopRecording() {
        synchronized (lock) {
            recording = false;
            // If no frame was drawn since the start, there is no encoder or muxer to close.
            if (encoder == null) {
                return;
            }
            try {
                // With surface input, end of stream is signalled on the codec; drain(true) then
                // waits for the buffer flagged end-of-stream.
                encoder.signalEndOfInputStream();
                drain(true);
            } catch (Exception e) {
                Log.e(TAG, "stop failed", e);
            }
            // Runs even after a failed drain, so the codec and muxer are always freed.
            releaseEncoder();
        }
    }

    public void draw(long timestampNs, Object unused) {
        synchronized (lock) {
            if (!recording) {
                return;
            }
            try {
                // First recorded frame: the encoder is built here, on the GL thread, so the window
                // surface can share the current context.
                if (encoder == null) {
                    prepareEncoder();
                }
                // Encoded output is pulled before each new frame so the codec's output queue does
                // not fill up.
                drain(false);
                // The caller's surfaces are saved here and restored below, so the renderer keeps
                // drawing to its own surface after this frame.
                EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
                EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
                EGL14.eglMakeCurrent(eglDisplay, encoderSurface, encoderSurface, eglContext);
                GLES20.glViewport(0, 0, width, height);
                drawer.draw(null, textureId, false);
                // Gives the frame the caller's timestamp in nanoseconds, which the encoder uses as
                // the sample time.
                EGLExt.eglPresentationTimeANDROID(eglDisplay, encoderSurface, timestampNs);
                EGL14.eglSwapBuffers(eglDisplay, encoderSurface);
                EGL14.eglMakeCurrent(eglDisplay, drawSurface, readSurface, eglContext);
            } catch (Exception e) {
                Log.e(TAG, "record frame failed", e);
                // Clearing the flag stops later frames until the next startRecording.
                recording = false;
                releaseEncoder();
            }
        }
    }

    public void prepareEncoder() throws Exception {
        // H.264 encoders want even sizes.
        int w = width & ~1, h = height & ~1;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Four bits per pixel: 720x1280 gives 3,686,400 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 4 * w * h);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // One key frame per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The window surface uses the config of the renderer's context, so both can be current.
        int[] configId = new int[1];
        // The context's EGL_CONFIG_ID is read, then eglChooseConfig with that id returns the same
        // config for the window surface.
        EGL14.eglQueryContext(eglDisplay, eglContext, EGL14.EGL_CONFIG_ID, configId, 0);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(eglDisplay, new int[]{EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE}, 0,
                configs, 0, 1, count, 0);
        encoderSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], encoder.createInputSurface(),
                new int[]{EGL14.EGL_NONE}, 0);
        encoder.start();
        // The muxer is created now but started only when drain sees INFO_OUTPUT_FORMAT_CHANGED.
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        trackIndex = -1;
        muxerStarted = false;
    }

    public void drain(boolean endOfStream) {
        // At the end, waits up to about 2 s for the encoder's last buffer.
        for (int waits = 0; waits < 200; ) {
            // Waits up to 10 ms (10000 microseconds) per call for an output buffer.
            int index = encoder.dequeueOutputBuffer(bufferInfo, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // The counter moves only on an empty poll, so the loop keeps consuming as long as
                // buffers arrive. Without end of stream it returns on the first empty poll.
                waits++;
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track is added from the format the encoder reports, and the muxer starts
                // right after.
                trackIndex = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec-config data is dropped by zeroing its size; the format passed to
                    // addTrack already carries it.
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size > 0 && muxerStarted && data != null) {
                    // The buffer window is limited to the valid bytes the codec reports in
                    // bufferInfo.
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                }
                // Each dequeued buffer is given back to the codec, written or not.
                encoder.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Codec and muxer errors are logged and do not stop the cleanup. The EGL surface is destroyed
     * outside the try, and all fields are reset so the next recorded frame builds a fresh encoder.
     */
    public void releaseEncoder() {
        try {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
            if (muxer != null) {
                // MediaMuxer.stop on a muxer that never started throws, so it is called only after
                // a start.
                if (muxerStarted) {
                    muxer.stop();
                }
                muxer.release();
            }
        } catch (Exception e) {
            Log.e(TAG, "release failed", e);
        }
        if (encoderSurface != null) {
            EGL14.eglDestroySurface(eglDisplay, encoderSurface);
        }
        encoder = null;
        muxer = null;
        encoderSurface = null;
        muxerStarted = false;
    }
}
