package com.syronix.android.faceswap.video;

import android.media.MediaCodecInfo;

/**
 * Settings of the composed video: the encoder's input colour format (a MediaCodecInfo.CodecCapabilities
 * value) and the bit rate.
 */
public class VideoComposeConfig {
    public static int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    public static int bitRate = 4000000;

    public static void init(int colorFormat) {
        VideoComposeConfig.colorFormat = colorFormat;
    }
}
