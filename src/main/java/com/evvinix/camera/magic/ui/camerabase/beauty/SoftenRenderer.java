/*
 * A GLSurfaceView renderer that takes camera frames through an external OES texture and passes
 * them through the native AwSoftenBeautyApi beauty filter into an offscreen framebuffer. It then
 * draws that framebuffer's texture to the screen. onSurfaceCreated builds the camera texture, its
 * SurfaceTexture, the shader filters and the beauty frame, and sends the SurfaceTexture to
 * mainHandler; onSurfaceChanged records the viewport size and reloads the stored beauty levels.
 * Callers start or stop a recording by setting recording, and ask for a snapshot by clearing
 * snapshotDone; onDrawFrame acts on both at the next frame. Results reach fileCallback as video or
 * image files.
 */
package com.evvinix.camera.magic.ui.camerabase.beauty;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.Toast;

import com.syronix.android.AwSoftenBeautyApi;
import com.syronix.android.util.FaceInfo;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.utils.CameraUtil;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.common.lib.utils.ImageUtils;
import com.evvinix.common.lib.utils.OpenGlUtil;
import com.evvinix.scamera.awsoften.GPUImageFilter;
import com.evvinix.scamera.awsoften.SoftenBeautyFrame;
import com.evvinix.scamera.grafika.my.AudioRecorder;
import com.evvinix.scamera.grafika.my.HWRecorderWrapper;
import com.evvinix.scamera.interfaces.FileCallback;
import com.evvinix.scamera.render.RenderDrawerGroups;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SoftenRenderer
        implements GLSurfaceView.Renderer {
    private static final String TAG = "SoftenRenderer";

    // recorder states
    private static final int ENCODER_ING = 1;
    /**
     * recordState records whether the encoder has been started, while recording is the requested
     * state; onDrawFrame compares the two to detect the start and the stop.
     */
    private static final int ENCODER_STOP = 2;


    public interface FPSCallBack {

    }

    /**
     * textureFilter draws the offscreen 2D texture to the screen.
     */
    public GPUImageFilter textureFilter, oesFilter;
    /**
     * Each frame, the SurfaceTexture's texture transform overwrites this matrix before it is
     * passed to the beauty filter.
     */
    public final float transformMatrix[] = {
            0.0f, -1.0f, 0.0f, 0.0f,
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 1.0f

    };
    public Context context;
    /**
     * previewSize is the camera frame size given by setPreviewSize, and viewportSize is the
     * surface size given by onSurfaceChanged.
     */
    public int[] previewSize = new int[2];
    public int[] viewportSize = new int[2];
    /**
     * Stays -1 until onSurfaceCreated generates the OES texture.
     */
    public int cameraTextureId = -1;
    public int maxTextureSize = 0;
    public boolean recording = false;
    public int recordState = ENCODER_STOP;
    /** Whether the encoder of the recording under way was prepared. */
    public boolean prepared;
    /**
     * Passed to the encoder's prepare as the audio channel count.
     */
    public int channelCount = 1;
    /**
     * While true, the next frame deletes the offscreen framebuffer and builds it again.
     */
    public boolean sizeChanged = true;
    /**
     * Clearing this asks for a single snapshot; the next drawn frame sets it back to true before
     * it reads the pixels.
     */
    public volatile boolean snapshotDone = true;
    public ByteBuffer pixelBuffer;
    /**
     * The offscreen framebuffer and its color texture; an id of 0 means that none exists yet.
     */
    public int[] fboIds = new int[1];
    public int[] textureIds = new int[1];
    public SoftenBeautyFrame beautyFrame;
    public File tempVideoFile;
    /**
     * Runs on the "face-detect-thread" started in the constructor, and builds and saves the
     * snapshot bitmaps.
     */
    public Handler workHandler;
    public HWRecorderWrapper recorder;

    public int getViewportHeight() {
        return viewportSize[1];
    }

    public int getViewportWidth() {
        return viewportSize[0];
    }

    public SurfaceTexture surfaceTexture;

    /**
     * Ignored until onSurfaceCreated creates beautyFrame; the stored levels are then loaded again
     * by onSurfaceChanged.
     */
    public void setBeautyParam(int index, float value) {
        if (beautyFrame != null) {
            beautyFrame.setBeautyLevel(index, value);
        }
    }

    public void setPreviewSize(int previewWidth, int previewHeight) {
        Log.d(TAG, "setCameraPreviewSize width:" + previewWidth + ",height:" + previewHeight);
        sizeChanged = true;
        previewSize[0] = previewWidth;
        previewSize[1] = previewHeight;
    }

    public SoftenRenderer(Context context, Handler handler) {
        cameraTextureId = -1;
        this.context = context;
        this.mainHandler = handler;
        HandlerThread handlerThread = new HandlerThread("face-detect-thread");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());

        recorder=new HWRecorderWrapper(context);
        // Every recording writes to this same path, so each one overwrites the previous file.
        tempVideoFile = new File(context.getExternalFilesDir("temp"), "temp.mp4");
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // No frame is drawn until setPreviewSize has given a positive size.
        if (previewSize[0] <= 0 || previewSize[1] <= 0) {
            return;
        }
        long startTime = System.currentTimeMillis();
        if (surfaceTexture == null || beautyFrame == null) {
            return;
        }
        try {
            // Latches the newest camera image into cameraTextureId; if this fails, the error is
            // logged and the previous image is drawn again.
            surfaceTexture.updateTexImage();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (recording) {
            if (recordState == ENCODER_STOP) {
                int width = getViewportWidth();
                int height = getViewportHeight();
                String path = tempVideoFile.getAbsolutePath();
                // The renderer's current EGL context is handed to the video thread.
                EGLContext eglContext = EGL14.eglGetCurrentContext();
                prepared = true;
                try {
                    // The encoder is sized to the viewport, not to the camera preview.
                    recorder.encoder.prepare(width, height, recorder.frameRate, 1000000, 48000, channelCount, path);
                } catch (Exception e) {
                    Log.v("aaaaa", e.getMessage() + "and" + e.getLocalizedMessage());
                    prepared = false;
                }
                // video and audio threads only start when the encoder is ready
                if (prepared) {
                    recorder.audioRecorder = new AudioRecorder();
                    recorder.videoThread = new Thread(recorder.new VideoRunnable(eglContext, width, height));
                    recorder.audioThread = new Thread(recorder.new AudioRunnale());
                    recorder.audioRecorder.listener = recorder;
                    recorder.videoThread.start();
                    recorder.audioThread.start();
                }
                // This is set whether or not prepare succeeded, so prepare runs again only after
                // recording goes false and then true; a failed prepare hands on no file at the stop.
                recordState = ENCODER_ING;
            }
        } else {
            if (recordState == ENCODER_ING) {
                recorder.stopRecord();

                recordState = ENCODER_STOP;
                // prepared is false when prepare threw, and then no file is handed on.
                if (fileCallback != null && prepared) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(tempVideoFile.getPath());
                        String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // A missing duration is stored as 0.
                        long duration = Long.parseLong(durationText == null ? "0" : durationText);
                        FileUtil.insertVideoToMediaStore(CommonUtils.getApplication(), tempVideoFile, duration, getViewportWidth(), getViewportHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The file is handed on even when reading the metadata or inserting it into
                    // the media store failed, because those exceptions are caught above.
                    fileCallback.onFileSaved(tempVideoFile);
                }
            }

        }
        // Locals fix the recorder, texture and SurfaceTexture that the posted lambda will use for
        // this frame.
        HWRecorderWrapper tmpRecorder = recorder;
        int tmpTexture=textureIds[0];
        SurfaceTexture tmpSurface = surfaceTexture;

        // A frame goes to the encoder only when the recorder has started and its handler, encoder,
        // filter and input surface all exist; otherwise only a log line is written.
        if (tmpRecorder.started) {
            Handler encodeHandler = tmpRecorder.encodeHandler;
            if (encodeHandler == null) {
                Log.v("aaaaa", "return");
            } else if (tmpRecorder.encoder == null) {
                Log.v("aaaaa", "encoder null");
            } else if (tmpRecorder.filter == null) {
                Log.v("aaaaa", "filter null");
            } else if (tmpRecorder.inputSurface == null) {
                Log.v("aaaaa", "inputsurface null");
            } else {
                encodeHandler.post(() -> tmpRecorder.encodeFrame(tmpSurface, tmpTexture));
            }
        }

        surfaceTexture.getTransformMatrix(transformMatrix);
        // && binds tighter than ||, so a rebuild happens either when both preview sizes are
        // positive and no framebuffer exists yet, or whenever sizeChanged is set.
        if ((previewSize[0] > 0 && previewSize[1] > 0) && (fboIds[0] <= 0) || sizeChanged) {
            sizeChanged = false;

            // GL silently ignores id 0, so deleting before the first build is harmless.
            GLES20.glDeleteFramebuffers(1, fboIds, 0);
            GLES20.glDeleteTextures(1, textureIds, 0);
            for (int i = 0; i < textureIds.length; i++) {
                textureIds[i] = 0;
                fboIds[i] = 0;
            }
            // The framebuffer matches the viewport, which is why onSurfaceChanged sets
            // sizeChanged.
            OpenGlUtil.createFrameBuffer(fboIds, textureIds, viewportSize[0], viewportSize[1]);
        }

        int frameBufferId = fboIds[0];
        int frameTextureId = textureIds[0];
        if (viewportSize[0] > 0 && viewportSize[1] > 0 && frameTextureId >= 0 && frameBufferId >= 0) {
            float[] matrix = transformMatrix == null ? SoftenBeautyFrame.DEFAULT_MATRIX : transformMatrix;
            GLES20.glViewport(0, 0, viewportSize[0], viewportSize[1]);
            // The native filter renders into the offscreen framebuffer rather than onto the
            // screen.
            AwSoftenBeautyApi.setFrameBuffer(beautyFrame.handle, frameBufferId);
            if (beautyFrame.faceEnabled) {
                FaceInfo faceInfo = beautyFrame.faceInfo;
                int faceMode;
                if (faceInfo != null) {
                    PointF[] points = faceInfo.getPointsArray();
                    float eyeCenter;
                    float mouthCenter;
                    float faceSpan;
                    // the rotation decides which axis of the landmarks is vertical
                    if (beautyFrame.rotation % 2 == 0) {
                        eyeCenter = (points[39].y + points[45].y) * 1.0F / 2.0F;
                        mouthCenter = (points[51].y + points[57].y) * 1.0F / 2.0F;
                        faceSpan = Math.abs((points[17].y + points[18].y) * 1.0F / 2.0F
                                - (points[0].y + points[1].y) * 1.0F / 2.0F);
                    } else {
                        eyeCenter = (points[39].x + points[45].x) * 1.0F / 2.0F;
                        mouthCenter = (points[51].x + points[57].x) * 1.0F / 2.0F;
                        faceSpan = Math.abs((points[17].x + points[18].x) * 1.0F / 2.0F
                                - (points[0].x + points[1].x) * 1.0F / 2.0F);
                    }
                    // faceMode compares the distance from eyes to mouth with four thirds of the
                    // face span. For example, a span of 90 gives faceSize 120: a distance of 24 is
                    // a ratio of 0.2, which is below 0.23, so mode 1, while a distance of 36 is
                    // 0.3, so mode 3.
                    float faceSize = faceSpan * 4.0F / 3.0F;
                    if (Math.abs(mouthCenter - eyeCenter) / faceSize < 0.23F) {
                        faceMode = 1;
                    } else {
                        faceMode = 3;
                    }
                } else {
                    // When no face is found, the mode is 3.
                    faceMode = 3;
                }
                float[] beautyLevels = beautyFrame.beautyLevels;
                // Only the first four beauty levels are passed, and the last argument is always
                // 0.6.
                AwSoftenBeautyApi.drawFrame(beautyFrame.handle, previewSize[0], previewSize[1], beautyFrame.rotation, 1, 1,
                        viewportSize[0], viewportSize[1], faceMode, cameraTextureId, beautyFrame.vertexBuffer,
                        beautyFrame.textureBuffer, matrix, beautyFrame.faceLevels, beautyLevels[0],
                        beautyLevels[1], beautyLevels[2], beautyLevels[3], 0.6F);
            } else {
                float[] beautyLevels = beautyFrame.beautyLevels;
                // With face detection off, the call passes mode 1 and no face levels.
                AwSoftenBeautyApi.drawFrame(beautyFrame.handle, previewSize[0], previewSize[1], beautyFrame.rotation, 0, 0,
                        viewportSize[0], viewportSize[1], 1, cameraTextureId, beautyFrame.vertexBuffer,
                        beautyFrame.textureBuffer, matrix, null, beautyLevels[0],
                        beautyLevels[1], beautyLevels[2], beautyLevels[3], 0.6F);
            }
        }
        // Binding framebuffer 0 makes the next draw go to the screen instead of the offscreen
        // texture.
        GLES20.glViewport(0, 0, viewportSize[0], viewportSize[1]);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        textureFilter.draw(textureIds[0]);
        if (!snapshotDone) {
            snapshotDone = true;

            // RGBA uses 4 bytes per pixel; for example, 1080x1920 gives 4320 bytes per row and an
            // 8,294,400-byte buffer.
            int rowBytes = getViewportWidth() * 4;
            pixelBuffer = ByteBuffer.allocate(getViewportHeight() * rowBytes).order(ByteOrder.nativeOrder());
            pixelBuffer.position(0);
            // glReadPixels returns rows from the bottom of the frame upward.
            GLES20.glReadPixels(0, 0, getViewportWidth(), getViewportHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            CameraUtil.flipBuffer(pixelBuffer, getViewportWidth(), getViewportHeight());

            // The bitmap is built and saved on workHandler's thread, and fileCallback must be set
            // by then. Locals keep this frame's pixels and size for it.
            ByteBuffer snapshotPixels = pixelBuffer;
            int snapshotWidth = getViewportWidth(), snapshotHeight = getViewportHeight();
            workHandler.post(() -> {
                // ARGB_8888 also uses 4 bytes per pixel, which matches the size of the RGBA
                // buffer.
                Bitmap imageBitmap = Bitmap.createBitmap(snapshotWidth, snapshotHeight, Bitmap.Config.ARGB_8888);
                imageBitmap.copyPixelsFromBuffer(snapshotPixels);

                fileCallback.onFileSaved(ImageUtils.saveBitmap(imageBitmap));
            });
        }
        long endTime = System.currentTimeMillis();
        long costTime = endTime - startTime;
        frameCount++;
        frameTimeSum += costTime;
        endTime = System.currentTimeMillis();
        // Roughly every second, lastFps takes the number of frames drawn in that window, and the
        // counters reset. For example, 30 frames taking 450 ms in total give lastFps 30 and a mean
        // of 15 ms per frame. Frames that return early are not counted.
        if ((endTime - lastFpsTime) > 1000) {
            lastFps = frameCount;
            long meanFrameTime = frameTimeSum / lastFps;


            frameCount = 0;
            lastFpsTime = endTime;
            frameTimeSum = 0;
        }


    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged " + width + "x" + height);
        viewportSize[0] = width;
        viewportSize[1] = height;
        // the framebuffer is sized to the viewport
        sizeChanged = true;
        initBeautyData();

    }

    /**
     * Frames drawn in the most recent window of about one second.
     */
    public int lastFps = 0;
    public long frameTimeSum = 0, lastFpsTime = System.currentTimeMillis();
    public Handler mainHandler = null;
    public int frameCount = 0;


    /**
     * Loads levels from the "soft_file" preferences under RenderDrawerGroups.BEAUTY_KEYS, skipping
     * the last key; a missing value counts as 0. Nothing happens while beautyFrame is null.
     */
    private void initBeautyData() {
        SharedPreferences sp = context.getSharedPreferences("soft_file", Context.MODE_PRIVATE);
        for (int i = 0; i < RenderDrawerGroups.BEAUTY_KEYS.length - 1; i++) {
            if (beautyFrame != null) {
                beautyFrame.setBeautyLevel(i, sp.getFloat(RenderDrawerGroups.BEAUTY_KEYS[i], 0));
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");
        //1、获取手机最大纹理尺寸
        IntBuffer intBuffer = IntBuffer.allocate(1);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, intBuffer);
        maxTextureSize = intBuffer.get(0);
        Log.d(TAG, "gl max texture_size:" + maxTextureSize);
        // A new beauty frame is made each time the surface is created, and a negative handle
        // causes a toast to be posted on the main thread.
        beautyFrame = new SoftenBeautyFrame(context);
        // A new context holds none of the old framebuffer's ids, so none of them is deleted in it.
        fboIds[0] = textureIds[0] = 0;
        if (beautyFrame.handle < 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getResources().getString(R.string.app_limit_tips), Toast.LENGTH_SHORT).show();
                }
            });
        }

        final int[] textures = new int[1];

        GLES20.glGenTextures(1, textures, 0);
        // External camera textures need the GL_TEXTURE_EXTERNAL_OES target, and that target allows
        // only CLAMP_TO_EDGE wrapping.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        cameraTextureId = textures[0];
        surfaceTexture = new SurfaceTexture(cameraTextureId);
        // Sampling through samplerExternalOES needs the GL_OES_EGL_image_external extension
        // declared on the first line.
        String oesFragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform samplerExternalOES inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}";
        // Positions pass through unchanged, so the quad's vertex coordinates are used directly.
        String vertexShader = "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}";
        String commFragmentShader = "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}";
        oesFilter = new GPUImageFilter(vertexShader, oesFragmentShader);
        // init runs here because this callback has the GL context current.
        oesFilter.init();
        textureFilter = new
                GPUImageFilter(vertexShader, commFragmentShader);
        textureFilter.init();
        // mainHandler receives the new SurfaceTexture as the obj of a message with what 0. A new
        // one is made each time the surface is created, so the receiver has to switch to it each
        // time.
        mainHandler.obtainMessage(0, surfaceTexture).sendToTarget();

    }


    /**
     * Receives both the finished video file and each saved snapshot; for video, a null callback
     * means the file is not handed on.
     */
    public FileCallback fileCallback;
}
