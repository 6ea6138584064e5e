// Stand-in for the native AW soften-beauty engine (JNI library, not available here). It hands out
// handles and, instead of smoothing, copies the camera's OES texture into the bound framebuffer
// unchanged, so the project's renderer runs and the preview shows.
package com.syronix.android;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class AwSoftenBeautyApi {
    private static final String VERTEX = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 texMatrix;\nvarying vec2 textureCoordinate;\n"
            + "void main(){ gl_Position = position; textureCoordinate = (texMatrix * inputTextureCoordinate).xy; }";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "varying highp vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\n"
            + "void main(){ gl_FragColor = texture2D(inputImageTexture, textureCoordinate); }";

    /**
     * Handles start at 0 and only grow, so a released handle is never given out again.
     */
    private static int nextHandle = 0;
    private static final Map<Integer, int[]> engines = new HashMap<>(); // handle -> {fbo, program}

    /** Returns a handle >= 0. */
    public static synchronized int create() {
        int handle = nextHandle++;
        engines.put(handle, new int[]{0, 0});
        return handle;
    }

    public static synchronized void setFrameBuffer(int handle, int fboId) {
        int[] engine = engines.get(handle);
        if (engine != null) {
            engine[0] = fboId;
        }
    }

    public static synchronized void release(int handle) {
        int[] engine = engines.remove(handle);
        if (engine != null && engine[1] != 0) {
            GLES20.glDeleteProgram(engine[1]);
        }
    }

    /**
     * This stub ignores the preview size, rotation, face flags, levels and every beauty strength;
     * it returns -1 for an unknown handle, otherwise 0, and leaves framebuffer 0 bound afterwards.
     */
    public static synchronized int drawFrame(int handle, int previewWidth, int previewHeight, int rotation,
                                             int faceFlag, int faceFlag2, int viewWidth, int viewHeight,
                                             int faceMode, int oesTexture, FloatBuffer vertexBuffer,
                                             FloatBuffer textureBuffer, float[] matrix, float[] faceLevels,
                                             float smooth, float white, float smallFace, float bigEye, float sharpen) {
        int[] engine = engines.get(handle);
        if (engine == null) {
            return -1;
        }
        // The program is built on the first draw, so that call must come on the thread holding the
        // GL context.
        if (engine[1] == 0) {
            engine[1] = program();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, engine[0]);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glUseProgram(engine[1]);
        int position = GLES20.glGetAttribLocation(engine[1], "position");
        int coordinate = GLES20.glGetAttribLocation(engine[1], "inputTextureCoordinate");
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(engine[1], "texMatrix"), 1, false, matrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(engine[1], "inputImageTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return 0;
    }

    private static int program() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
