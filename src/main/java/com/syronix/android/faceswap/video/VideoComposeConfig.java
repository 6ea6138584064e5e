package com.syronix.android.faceswap.video;

/**
 * Settings of the composed video: the encoder's input colour format (a MediaCodecInfo.CodecCapabilities
 * value; 21 = COLOR_FormatYUV420SemiPlanar) and the bit rate.
 */
public class VideoComposeConfig {
    public static int colorFormat = 21;
    public static int bitRate = 4000000;

    public static void init(int colorFormat) {
        VideoComposeConfig.colorFormat = colorFormat;
    }
}
