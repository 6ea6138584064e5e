/*
 * Static GLES 2.0 helpers, each needing a current GL context on the calling thread. The texture
 * helpers bind, configure and then unbind to 0, so no binding is left behind for the caller. Each
 * texture helper ends with checkGlError, which logs but never throws. createProgram and loadShader
 * likewise only log failures and return the handle anyway.
 */
package com.syronix.android.faceswap.util;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;

/** GLES 2 helpers of the renderers: error logging, textures, shader programs. */
public class GlUtils {
    public static final String TAG = "GlUtils";

    public static void checkGlError(String op) {
        int error;
        // glGetError returns one error flag per call, so the loop drains every pending flag.
        // Without it, a stale error would be reported against the next operation.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /** A new texture of the target (GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES), linear and clamped. */
    public static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        checkGlError("createTexture");
        return textures[0];
    }

    /** Gives the texture empty RGBA storage of w x h (e.g. as a framebuffer attachment). */
    public static void uploadTexture(int texture, int target, int width, int height) {
        GLES20.glBindTexture(target, texture);
        // A null pixel pointer allocates storage without uploading anything, so the contents are
        // undefined until something is drawn into the texture.
        GLES20.glTexImage2D(target, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(target, 0);
        checkGlError("uploadTexture");
    }

    /** Uploads RGBA pixels into reuseTexture, or into a new 2D texture when it is -1. */
    public static int createImageTexture(ByteBuffer rgba, int width, int height, int reuseTexture) {
        // -1 means a new texture is allocated. Any other value is taken to be an existing
        // GL_TEXTURE_2D texture.
        int texture = reuseTexture == -1 ? createTexture(GLES20.GL_TEXTURE_2D) : reuseTexture;
        // Resetting the position makes the upload read from the buffer's first byte. The buffer
        // must hold width*height*4 bytes, for example 1280x720 needs 3,686,400.
        rgba.position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        checkGlError("createImageTexture");
        return texture;
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A shader that fails to compile is still returned and attached by createProgram, so the
        // link then fails as well.
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
