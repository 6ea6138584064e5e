/*
 * Draws video frames through a face-swap SDK on a GLSurfaceView. Other threads push raw frame
 * bytes into frameData and sizes through setFrameSize, under lock. On the GL thread, onDrawFrame
 * uploads the bytes to a texture, passes it to RealTimeManager.onDrawFrame, and draws the returned
 * texture to the screen with AniFaceDrawer. Nothing is drawn until setFrameSize gives a non-zero
 * height, and drawing stops for good once released is set. setMaskImage picks the face model from
 * a picture; with no model set, the SDK has no mask.
 */
package com.evvinix.scamera.qualetra.videoswap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.syronix.android.faceswap.RealTimeManager;
import com.syronix.android.faceswap.util.GlUtils;
import com.syronix.android.util.FaceInfo;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.scamera.qualetra.animal.AniFaceDrawer;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer implements GLSurfaceView.Renderer {
  public RealTimeManager realTimeManager;
  public AniFaceDrawer drawer;
  public GLSurfaceView glSurfaceView;
  /**
   * Starts at -1 so that no texture exists yet. Each upload passes the previous id back to
   * createImageTexture.
   */
  public int textureId = -1;
  public int imageWidth;
  public int imageHeight;
  public int viewWidth;
  public int viewHeight;
  public boolean initialized;
  public boolean released = false;
  /**
   * Guards the size fields, initialized and frameData. The frame producer and onDrawFrame both
   * hold it.
   */
  public Object lock = new Object();
  public byte[] frameData;
  public AtomicBoolean frameEnded = new AtomicBoolean(false);

  public VideoRenderer(GLSurfaceView glSurfaceView) {
    this.glSurfaceView = glSurfaceView;

    RealTimeManager.switchAccerlarometer(false);
    initSdk(CommonUtils.getApplication());

    String filePath = CommonUtils.getApplication().getFilesDir() + "/test.mp4";
  }

  public final void initSdk(Context context) {
    realTimeManager = new RealTimeManager(context, 2, realTimeListener);
    realTimeManager.initSDK(context);
    realTimeManager.setCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT);

    // Starts with no mask model until an image is picked.
    realTimeManager.setMaskModel(null);
  }

  public RealTimeManager.RealTimeListener realTimeListener = new RealTimeManager.RealTimeListener() {
    @Override
    public void initOver() {

    }
  };

  public void setFrameSize(int width, int height, int surfaceWidth, int surfaceHeight) {
    synchronized (lock) {
      imageHeight = height;
      imageWidth = width;
      viewWidth = surfaceWidth;
      viewHeight = surfaceHeight;
    }
  }

  public void setMaskImage(String imagePath) {
    // A file that does not decode as a picture (e.g. a picked video) sets no mask.
    Bitmap bitmap = imagePath != null ? ImgUtils.loadBitmap(imagePath) : null;
    if (bitmap != null) {
      Matrix m = new Matrix();

      // Scales the picture so its width becomes 1000 px while keeping its aspect ratio. For
      // example, 2000x3000 gives sx=0.5 and a 1000x1500 mask. The source bitmap is recycled once
      // the copy exists.
      float sx = 1000.0f / (float) bitmap.getWidth();
      m.postScale(sx, sx);
      Bitmap maskBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
      bitmap.recycle();

      realTimeManager.setMaskModel(maskBitmap);
      // If no face is found, this is only logged. The mask model stays set.
      FaceInfo[] faceInfos = realTimeManager.getModelFaces();
      if (faceInfos == null || faceInfos.length == 0) {
        Log.d("VideoRender", "ERROR NO PEOPLE!");
      }
    } else {
      if (realTimeManager != null) {
        realTimeManager.setMaskModel(null);
      }
    }
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    // Checked outside the lock. releaseRenderer sets it on the GL thread and clears the sizes.
    if (released) {
      return;
    }
    synchronized (lock) {
      // A zero height means setFrameSize has not been called yet, or the renderer was reset, so
      // there is nothing to size the texture or viewport by.
      if (imageHeight == 0) {
        return;
      }

      // The SDK is initialized once, on the GL thread, with the view size known at that moment.
      if (!initialized) {
        initialized = true;
        realTimeManager.onInit(viewWidth, viewHeight);
      }

      // frameData is not cleared after upload, so each draw re-uploads the latest frame until a
      // new one replaces it.
      if (frameData != null) {
        textureId = GlUtils.createImageTexture(ByteBuffer.wrap(frameData), imageWidth, imageHeight, textureId);
      }
      GLES20.glDisable(GLES20.GL_BLEND);
      GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
      int outTexture = realTimeManager.onDrawFrame(textureId);

      // Binds the default framebuffer and view viewport so that the drawer writes to the window
      // surface.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
      GLES20.glViewport(0, 0, viewWidth, viewHeight);
      drawer.draw(null, outTexture, true);

      GlUtils.checkGlError("draw done");
    }
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    if (realTimeManager == null) {
      initSdk(CommonUtils.getApplication());
    }

    // Uses the view size from setFrameSize, not the surface size passed in. onDrawFrame sets the
    // viewport again before drawing.
    GLES20.glViewport(0, 0, viewWidth, viewHeight);
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    // Created here because it needs the GL context. onSurfaceCreated runs before the first
    // onDrawFrame, so the drawer exists when draw is called.
    drawer = new AniFaceDrawer(CommonUtils.getApplication().getApplicationContext(), -1, false);
    if (realTimeManager == null) {
      initSdk(CommonUtils.getApplication());
    }

  }
}
