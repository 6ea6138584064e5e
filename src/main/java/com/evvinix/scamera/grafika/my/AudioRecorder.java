package com.evvinix.scamera.grafika.my;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/** Reads 16-bit PCM from the microphone and hands it to the listener until stop(). */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";

    public interface AudioListener {
        /** PCM bytes read at ptsUs (System.nanoTime based, in microseconds). */
        void onAudioData(byte[] data, int length, long ptsUs);

        /** Called once when recording ends or could not start. */
        void onAudioEnd();
    }

    public AudioListener listener;
    public volatile boolean running;

    /** Records on the calling thread until stop(). */
    @SuppressLint("MissingPermission")
    public void record(int sampleRate, int channelCount) {
        int channelConfig = channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int bufferSize = Math.max(4096, AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord audioRecord = null;
        running = true;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.w(TAG, "AudioRecord not initialized");
                return;
            }
            audioRecord.startRecording();
            byte[] buffer = new byte[bufferSize];
            while (running) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0 && listener != null) {
                    listener.onAudioData(buffer, read, System.nanoTime() / 1000);
                } else if (read < 0) {
                    break;
                }
            }
            audioRecord.stop();
        } catch (RuntimeException e) {
            Log.w(TAG, "audio recording failed", e);
        } finally {
            running = false;
            if (audioRecord != null) {
                audioRecord.release();
            }
            if (listener != null) {
                listener.onAudioEnd();
            }
        }
    }

    public void stop() {
        running = false;
    }
}
