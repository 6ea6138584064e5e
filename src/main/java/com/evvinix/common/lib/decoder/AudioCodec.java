/*
 * Copies a video's AAC track into a stand-alone .aac stream without decoding it. decodeAudio
 * starts a thread that runs extractAudio. extractAudio finds the first AAC track and reads its
 * samples one at a time. It writes each sample prefixed by a header that writeAdtsHeader builds
 * from the track's profile, sample rate and channel count. The listener hears start before the
 * file is opened and finish after the extractor is released, both on the thread that runs
 * extractAudio.
 */
package com.evvinix.common.lib.decoder;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Extracts a video's AAC audio track into a playable .aac file (ADTS frames), on a thread of its
 * own.
 */
public class AudioCodec {
    public static final String TAG = "AudioCodec";
    /**
     * Sample rates in ADTS sampling-frequency-index order, so a rate's position in this array is
     * the index written into the header.
     */
    public static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    public interface AudioDecodeListener {
        void onDecodeStart();

        void onDecodeFinish();
    }

    public static void decodeAudio(final String videoPath, final String audioPath, final AudioDecodeListener listener) {
        // Returns at once. The listener callbacks run on this new thread, not on the caller's.
        new Thread(() -> extractAudio(videoPath, audioPath, listener), "audio-codec").start();
    }

    /**
     * Runs on the caller's thread. Writes nothing when the video has no AAC track.
     */
    public static void extractAudio(String videoPath, String audioPath, AudioDecodeListener listener) {
        MediaExtractor extractor = new MediaExtractor();
        if (listener != null) {
            listener.onDecodeStart();
        }
        try {
            extractor.setDataSource(videoPath);
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                // Takes the first track whose MIME is AAC. If no track matches, no file is
                // created, but the listener still gets both callbacks.
                if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME))) {
                    track = i;
                    break;
                }
            }
            if (track >= 0) {
                MediaFormat format = extractor.getTrackFormat(track);
                int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                // Without a profile key, AAC-LC is assumed. writeAdtsHeader stores profile - 1, so
                // LC (2) is written as 1.
                int profile = format.containsKey(MediaFormat.KEY_AAC_PROFILE)
                        ? format.getInteger(MediaFormat.KEY_AAC_PROFILE) : MediaCodecInfo.CodecProfileLevel.AACObjectLC;
                extractor.selectTrack(track);
                ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
                // Room for a full buffer of sample data plus the 7 header bytes. The same array is
                // reused for every frame.
                byte[] frame = new byte[64 * 1024 + 7];
                try (FileOutputStream out = new FileOutputStream(audioPath)) {
                    int size;
                    // readSampleData returns a negative value at the end of the track, which ends
                    // the loop.
                    while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                        writeAdtsHeader(frame, size + 7, profile, sampleRate, channels);
                        // Reads from the start of the buffer, so the copy begins at the sample's
                        // first byte, right after the header.
                        buffer.position(0);
                        buffer.get(frame, 7, size);
                        out.write(frame, 0, size + 7);
                        // Resets position and limit so the next readSampleData can use the whole
                        // capacity.
                        buffer.clear();
                        extractor.advance();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including an unreadable video or a write error, is logged here. The
            // finish callback still runs, and whatever was already written stays in the file.
            Log.e(TAG, "extractAudio failed: " + e, e);
        } finally {
            extractor.release();
        }
        if (listener != null) {
            listener.onDecodeFinish();
        }
    }

    /**
     * The 7-byte ADTS header (no CRC) of one AAC frame of packetLength bytes, header included.
     */
    public static void writeAdtsHeader(byte[] packet, int packetLength, int profile, int sampleRate, int channels) {
        // A rate not found in the table falls back to index 4, the 44100 Hz entry.
        int freqIdx = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                freqIdx = i;
                break;
            }
        }
        // Bytes 0 and 1 hold the 12-bit sync word, MPEG-4, layer 0 and the flag for no CRC.
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        // Byte 2 holds the 2-bit profile, the 4-bit rate index, a zero private bit and the top bit
        // of the 3-bit channel count. For example, LC (2) at 44100 Hz with 2 channels gives (1 <<
        // 6) + (4 << 2) + 0 = 0x50.
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (channels >> 2));
        // Bytes 3 to 5 carry the 13-bit frame length across byte borders. For a 371-byte sample,
        // packetLength is 378. Byte 3 is 0x80 (2 channels, top length bits 0). Byte 4 is (378 &
        // 0x7FF) >> 3 = 47. Byte 5 is (2 << 5) + 0x1F = 95.
        packet[3] = (byte) (((channels & 3) << 6) + (packetLength >> 11));
        packet[4] = (byte) ((packetLength & 0x7FF) >> 3);
        // 0x1F and 0xFC set the 11-bit buffer fullness to all ones, which marks a variable bit
        // rate. They also set the block count to one raw data block per frame.
        packet[5] = (byte) (((packetLength & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
