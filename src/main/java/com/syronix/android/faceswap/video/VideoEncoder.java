/*
 * Calls go in the order start, then any mix of encodeFrame and writeAudio, then finish and
 * release. start configures the AVC encoder and creates the muxer but does not start it. Each
 * encodeFrame queues one frame and drains whatever output is ready; the first format change seen
 * in drain adds the tracks, starts the muxer and flushes the queued audio. Every public method is
 * synchronized on the instance, so writeAudio and encodeFrame from different threads never touch
 * the muxer or pendingAudio at the same time.
 */
package com.syronix.android.faceswap.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes NV21 frames to H.264 and muxes them, with the source's audio samples as they are, into
 * an mp4. Audio that arrives before the muxer can start (it needs the encoder's output format)
 * is kept until then.
 */
public class VideoEncoder {
    public static final String TAG = "VideoEncoder";
    private final int width;
    private final int height;
    /**
     * Null after a failed start or after release; encodeFrame and finish then do nothing.
     */
    private MediaCodec codec;
    private MediaMuxer muxer;
    private MediaFormat audioFormat;
    private int videoTrack = -1;
    private int audioTrack = -1;
    /**
     * Decides whether writeAudio writes straight to the muxer or queues a copy.
     */
    private boolean muxerStarted;
    /**
     * Each entry holds a copied byte[] and a BufferInfo whose offset is 0.
     */
    private final List<Object[]> pendingAudio = new ArrayList<>();
    /**
     * Reused by drain for every output buffer; it is only touched under the instance lock.
     */
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public VideoEncoder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Any exception leaves codec null, so later calls become no-ops; the last argument is not
     * read.
     */
    public synchronized void start(File out, int fps, MediaFormat audioFormat, boolean unused) {
        this.audioFormat = audioFormat;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, VideoComposeConfig.colorFormat);
            format.setInteger(MediaFormat.KEY_BIT_RATE, VideoComposeConfig.bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            // One key frame per second of video.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // Tracks must be added before the muxer starts, and the video format only exists once
            // the encoder reports it in drain.
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            Log.e(TAG, "start failed: " + e, e);
            codec = null;
        }
    }

    public synchronized void encodeFrame(byte[] nv21, long ptsUs, boolean unused) {
        if (codec == null) {
            return;
        }
        // When no input buffer frees within 10 ms this frame is not queued, but drain still runs.
        int in = codec.dequeueInputBuffer(10000);
        if (in >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(in);
            buffer.clear();
            // Only the semi-planar format gets its chroma pairs swapped; any other format receives
            // the NV21 bytes as they are.
            buffer.put(VideoComposeConfig.colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ? toNv12(nv21) : nv21);
            codec.queueInputBuffer(in, 0, nv21.length, ptsUs, 0);
        }
        // The drain does not wait, so encoding runs alongside the caller's loop.
        drain(false);
    }

    /**
     * Once the muxer has started without an audio track, samples are dropped.
     */
    public synchronized void writeAudio(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (muxerStarted) {
            if (audioTrack >= 0) {
                muxer.writeSampleData(audioTrack, buffer, bufferInfo);
            }
            return;
        }
        // The caller's buffer is copied here because VideoExtractor reuses one buffer for every
        // sample.
        byte[] data = new byte[bufferInfo.size];
        buffer.position(bufferInfo.offset);
        buffer.get(data);
        MediaCodec.BufferInfo copy = new MediaCodec.BufferInfo();
        copy.set(0, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
        pendingAudio.add(new Object[]{data, copy});
    }

    /**
     * Ends the stream and closes the mp4; the file is complete when this returns.
     */
    public synchronized void finish() {
        if (codec == null) {
            return;
        }
        try {
            // If no input buffer frees within 10 ms no end-of-stream is queued, and drain(true)
            // ends by its retry limit.
            int in = codec.dequeueInputBuffer(10000);
            if (in >= 0) {
                codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drain(true);
            // MediaMuxer.stop on a muxer that never started throws.
            if (muxerStarted) {
                muxer.stop();
            }
        } catch (Exception e) {
            Log.e(TAG, "finish failed: " + e, e);
        }
    }

    public synchronized void release() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            if (muxer != null) {
                muxer.release();
            }
        } catch (Exception e) {
            Log.w(TAG, "release: " + e);
        }
        // With both fields nulled, a second release does nothing.
        codec = null;
        muxer = null;
    }

    private void drain(boolean endOfStream) {
        int tries = 0;
        while (true) {
            // At the end each wait is 10 ms, so the 100 retries add up to about one second;
            // otherwise it returns at once.
            int out = codec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // At the end it waits up to about a second for the last output.
                if (!endOfStream || ++tries > 100) {
                    return;
                }
            } else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Happens before any encoded data; the audio track, if any, is added after the
                // video track.
                videoTrack = muxer.addTrack(codec.getOutputFormat());
                if (audioFormat != null) {
                    audioTrack = muxer.addTrack(audioFormat);
                }
                muxer.start();
                muxerStarted = true;
                // Queued samples go out in arrival order; without an audio track they are
                // discarded.
                for (Object[] sample : pendingAudio) {
                    if (audioTrack >= 0) {
                        muxer.writeSampleData(audioTrack, ByteBuffer.wrap((byte[]) sample[0]), (MediaCodec.BufferInfo) sample[1]);
                    }
                }
                pendingAudio.clear();
            } else if (out >= 0) {
                // Codec config data reaches the muxer through the track format, so it is not
                // written as a sample.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                // Output that arrives before the muxer has started is dropped.
                if (info.size > 0 && muxerStarted) {
                    muxer.writeSampleData(videoTrack, codec.getOutputBuffer(out), info);
                }
                codec.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * NV21 (V first) to NV12 (U first), the order of COLOR_FormatYUV420SemiPlanar.
     */
    private byte[] toNv12(byte[] nv21) {
        // The clone keeps the luma plane; from w*h each V,U pair becomes U,V, e.g. V0 U0 V1 U1 to
        // U0 V0 U1 V1.
        byte[] nv12 = nv21.clone();
        for (int i = width * height; i + 1 < nv21.length; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
        return nv12;
    }
}
