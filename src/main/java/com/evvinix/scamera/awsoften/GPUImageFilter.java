/*
 * Wraps one shader program that draws a texture as a quad covering the viewport. Construct it with
 * shader sources, call init on the GL thread before draw, and call destroy when done. draw binds
 * all its state on each call and afterwards leaves the attributes disabled and the texture
 * unbound.
 */
package com.evvinix.scamera.awsoften;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.syronix.android.faceswap.util.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole current viewport with the given shaders. The shaders use the
 * attributes "position" and "inputTextureCoordinate" and the sampler "inputImageTexture"; a
 * samplerExternalOES fragment shader draws an external (camera) texture.
 */
public class GPUImageFilter {
    /**
     * Clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right;
     * TEXTURE gives the matching texture coordinates.
     */
    public static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public final String vertexShader;
    public final String fragmentShader;
    public final int textureTarget;
    public int program;
    public FloatBuffer cubeBuffer = floatBuffer(CUBE);
    public FloatBuffer textureBuffer = floatBuffer(TEXTURE);

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        // The target comes from a text search of the fragment source, so any occurrence of
        // samplerExternalOES selects the external target.
        textureTarget = fragmentShader.contains("samplerExternalOES") ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
    }

    /** Compiles and links the program; needs a current GL context. */
    public void init() {
        program = GlUtils.createProgram(vertexShader, fragmentShader);
    }

    public void draw(int textureId) {
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // Buffers are rewound because glVertexAttribPointer reads from the buffer's current
        // position; each vertex is two tightly packed floats.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(position);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        // Sampler unit 0 matches the GL_TEXTURE0 unit made active above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        // Four strip vertices form two triangles that cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        GLES20.glBindTexture(textureTarget, 0);
    }

    public void destroy() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    public static FloatBuffer floatBuffer(float[] values) {
        // Direct and in native byte order so GL can read it, at four bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
