package com.evvinix.scamera.glsurfaceview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.evvinix.scamera.camera.Camera2Proxy;
import com.evvinix.scamera.qualetra.animal.AniFaceDrawer;
import com.syronix.android.faceswap.util.GlUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL preview of a Camera2Proxy: each camera frame is drawn to the view when it arrives. A renderer
 * set before the surface exists draws instead (the sticker camera's AniFaceRenderer, which opens
 * its own camera), and the Camera2 camera then stays closed.
 */
public class Camera2GLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    public Camera2Proxy cameraProxy;
    public SurfaceTexture surfaceTexture;
    public AniFaceDrawer drawer;
    public int textureId = -1;
    public final float[] texMatrix = new float[16];
    public Renderer renderer;

    public Camera2GLSurfaceView(Context context) {
        this(context, null);
    }

    public Camera2GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraProxy = new Camera2Proxy(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public Camera2Proxy getCameraProxy() {
        return cameraProxy;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (renderer != null) {
            renderer.onSurfaceCreated(gl, config);
            return;
        }
        textureId = GlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        drawer = new AniFaceDrawer(getContext(), textureId, true);
        cameraProxy.setPreviewSurface(surfaceTexture);
        cameraProxy.openCamera(getWidth(), getHeight());
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (renderer != null) {
            renderer.onSurfaceChanged(gl, width, height);
            return;
        }
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (renderer != null) {
            renderer.onDrawFrame(gl);
            return;
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        drawer.draw(texMatrix, -1, cameraProxy.facing == CameraCharacteristics.LENS_FACING_FRONT);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraProxy.releaseCamera();
        super.surfaceDestroyed(holder);
    }
}
