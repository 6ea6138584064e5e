/*
 * Draws one textured full-screen quad with a small GLES 2.0 program. The constructor fixes the
 * texture target and compiles either the 2D or the external-OES fragment shader, so one instance
 * serves one kind of texture. draw binds the texture to unit 0 and uploads the texture matrix. It
 * feeds CUBE positions with either the normal or the mirrored coordinates, draws a 4-vertex
 * triangle strip, then unbinds. Both the constructor and draw need a current GL context on the
 * calling thread.
 */
package com.evvinix.scamera.qualetra.animal;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.evvinix.scamera.awsoften.GPUImageFilter;
import com.syronix.android.faceswap.util.GlUtils;

import java.nio.FloatBuffer;

/**
 * Draws a texture (camera OES texture or a 2D texture) over the whole viewport, through the
 * texture matrix of its SurfaceTexture when given, mirrored left-right on request.
 */
public class AniFaceDrawer {
    /**
     * Positions pass through unchanged. Texture coordinates are multiplied by uTexMatrix and only
     * xy is kept, so a SurfaceTexture transform can be applied in the shader.
     */
    public static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";
    public static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";
    /**
     * The #extension line is put in front of the 2D shader, and sampler2D is swapped for
     * samplerExternalOES, which an external texture needs.
     */
    public static final String FRAGMENT_SHADER_OES = "#extension GL_OES_EGL_image_external : require\n"
            + FRAGMENT_SHADER.replace("sampler2D", "samplerExternalOES");
    /**
     * Four (u, v) pairs for the strip. Within each pair u runs 1 then 0, so when positions run
     * left to right the image is flipped left-right.
     */
    public static final float[] TEX_COORDS_MIRROR = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};

    public final int textureId;
    public final int target;
    public final int program;
    public final FloatBuffer vertexBuffer = GPUImageFilter.floatBuffer(GPUImageFilter.CUBE);
    public final FloatBuffer texBuffer = GPUImageFilter.floatBuffer(GPUImageFilter.TEXTURE);
    public final FloatBuffer mirrorTexBuffer = GPUImageFilter.floatBuffer(TEX_COORDS_MIRROR);
    /**
     * Used as uTexMatrix when draw gets a null matrix, which leaves coordinates unchanged.
     */
    public final float[] identity = new float[16];

    /** Runs on the GL thread. textureId -1: draw() is given the texture each time. */
    public AniFaceDrawer(Context context, int textureId, boolean externalOES) {
        this.textureId = textureId;
        this.target = externalOES ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        this.program = GlUtils.createProgram(VERTEX_SHADER, externalOES ? FRAGMENT_SHADER_OES : FRAGMENT_SHADER);
        Matrix.setIdentityM(identity, 0);
    }

    public void draw(float[] texMatrix, int texture, boolean mirror) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // -1 selects the constructor's textureId, so a drawer built with -1 must always be given a
        // real texture.
        GLES20.glBindTexture(target, texture == -1 ? textureId : texture);
        // Unit 0 matches the glActiveTexture call above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false,
                texMatrix == null ? identity : texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        // Two floats per vertex, tightly packed (stride 0), read straight from the client-side
        // buffer.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mirror ? mirrorTexBuffer : texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        // The binding goes back to 0 so later GL code does not draw with this texture by accident.
        GLES20.glBindTexture(target, 0);
        GlUtils.checkGlError("AniFaceDrawer.draw");
    }
}
