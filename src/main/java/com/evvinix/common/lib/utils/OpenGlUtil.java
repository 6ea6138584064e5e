/*
 * Allocates offscreen render targets: each framebuffer gets an empty texture as its color
 * attachment, and the caller's arrays receive the generated names.
 */
package com.evvinix.common.lib.utils;

import android.opengl.GLES20;

/** GL helpers; call them on a thread with a current GL context. */
public class OpenGlUtil {

    /** Creates fbo.length framebuffers, each with an RGBA texture of width x height attached. */
    public static void createFrameBuffer(int[] frameBuffers, int[] frameTextures, int width, int height) {
        GLES20.glGenFramebuffers(frameBuffers.length, frameBuffers, 0);
        // frameTextures needs at least as many slots as frameBuffers, since the loop indexes both
        // by the length of frameBuffers.
        GLES20.glGenTextures(frameTextures.length, frameTextures, 0);
        for (int i = 0; i < frameBuffers.length; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[i]);
            // Null pixel data reserves storage only, and the texture contents are undefined until
            // something is drawn into it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // Clamp-to-edge with no mipmaps keeps non-power-of-two sizes usable under OpenGL ES
            // 2.0.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameTextures[i], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Both bindings are reset to 0, so callers must bind a framebuffer themselves before
            // drawing into it.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }
}
