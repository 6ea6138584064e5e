/*
 * Swaps the face from a template image into a target image, guided by landmark point arrays stored
 * as x,y float pairs. The caller first stores template points with setFacePoints or setFaceInfo,
 * which record faceInfo, targetScale, the centre ratios and the Aw3dApi yaw and
 * point-0-to-point-18 distance. init must also run before checkInputs will pass. swapFaces then
 * fits the target points, rotates and scales the template to match, and crops both images around
 * their face centres. It hands the crops and shifted points to the swapper's swapFace or
 * swapFaceAligned, chosen by mode, and draws the result into a copy of the target passed to
 * SwapCallback.onResult. getInstance lazily builds a shared instance; static helpers read and
 * write point lists and debug files.
 */
package com.syronix.android.faceswap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.aiwks.aw3d.Aw3dApi;
import com.syronix.android.faceswap.util.GeometryUtils;
import com.syronix.android.util.FaceInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Template state is set by setFacePoints or setFaceInfo and read by swapFaces. Tuning strengths
 * come from setRegionStrength. All fields are public and are read by the worker thread that
 * swapFacesAsync starts.
 */
public class FaceSwapper {
    public static FaceSwapper instance;
    /**
     * These multipliers turn a strength value into a per-region amount in setRegionStrength. They
     * are static, so changing one affects every instance.
     */
    public static float jawFactor = 1.5f;
    public static float browFactor = 0.3f;
    public static float mouthFactor = 0.4f;
    public static float cheekFactor = 0.05f;
    /**
     * These give the zoom values in setRegionStrength. For example, strength 4 gives zoomBase 0.75
     * + 0.05 * 4 = 0.95 and zoomShrink 1 - 0.02 * 4 = 0.92.
     */
    public static float zoomFactor = 0.05f;
    public static float zoomShrinkFactor = 0.02f;
    /**
     * FACE_SIZE is the default crop limit in maxSize. TEMPLATE_SIZE is the divisor that turns a
     * face width or point distance into a scale factor.
     */
    public static final int FACE_SIZE = 275;
    public static final int TEMPLATE_SIZE = 275;
    /**
     * swapFaces sends FRAME and STREAM to the crop-and-rotate path and ALIGN to the aligned path.
     * Any other value, including MODE_SWAP_ONLY, gets ERROR_WRONG_MODE.
     */
    public static final int MODE_FRAME = 1;
    public static final int MODE_STREAM = 2;
    public static final int MODE_ALIGN = 3;
    public static final int MODE_SWAP_ONLY = 4;
    /**
     * Codes passed to SwapCallback.onError by checkInputs, swapFacesAsync and swapFaces.
     */
    public static final int ERROR_NOT_INIT = 1;
    public static final int ERROR_WRONG_MODE = 2;
    public static final int ERROR_INPUT_NULL = 3;
    /**
     * In frame mode swapFaces sets blendWeight back to this value whenever it does not set it to
     * 0.
     */
    public static final float DEFAULT_BLEND_WEIGHT = 0.1f;
    /**
     * When true, swapFaces logs the model percent, roll and timings, and saves the frame-mode
     * result as a JPEG under DEBUG_DIR.
     */
    public static boolean debugEnabled;
    /**
     * The aligned path passes blendWeight to swapFaceAligned only while this is true; otherwise it
     * passes 0.
     */
    public static boolean blendEnabled = true;
    public static final String TAG = "a";
    public static final int ZERO_INDEX = 0;
    public static final int JAW_LAST_INDEX = 18;
    public static final String DEBUG_DIR = "/sdcard/FaceTest/";
    /**
     * Template yaw in degrees and the distance between its point 0 and point 18. setFacePoints or
     * setFaceInfo set them; reset sets both to 0. swapFaces takes the yaw difference from the
     * first and divides by the second.
     */
    public double yawDegrees;
    public float eyeDistance;
    /**
     * When true, swapFaces shrinks crops wider than maxSize even outside stream mode.
     */
    public boolean scaleLimited;
    /**
     * These four strengths are set by setRegionStrength. applyContourWarp uses them as shift
     * distances, and hasAdjustments tests whether any is above 0.
     */
    public float jawStrength;
    public float browStrength;
    public float mouthStrength;
    public float cheekStrength;
    /**
     * Start at 0 until setRegionStrength or reset sets them. The defaults those give are 0.75 and
     * 1.0.
     */
    public float zoomBase;
    public float zoomShrink;
    /**
     * Selects which point groups applyContourWarp moves: 0 moves all groups, 1 the jaw, 2 the
     * brow, 3 the mouth. setRegionStrength always sets it to 0.
     */
    public int region;
    /**
     * Template face centre as a fraction of the template size, written by setFacePoints and
     * setFaceInfo.
     */
    public float centerXRatio;
    public float centerYRatio;
    public boolean initialized;
    /**
     * Created by init and set to null by release. swapFaces skips the swap call while this is null
     * but still crops and draws.
     */
    public FaceSwapImplJni swapper;
    /**
     * Set only by the aligned path of swapFaces, and recycled by clearResult.
     */
    public Bitmap resultBitmap;
    /**
     * Template landmarks and face box. While null, checkInputs fails and swapFaces returns without
     * calling the callback.
     */
    public FaceInfo faceInfo;
    /**
     * The frame path sets this to the target's point distance / TEMPLATE_SIZE. The aligned path
     * reads it as its target crop margin, so it keeps the last frame-path value, or 1.
     */
    public float sourceScale = 1.0f;
    /**
     * Template face-box width / TEMPLATE_SIZE. For example, a width of 550 gives 2.0. It scales
     * the aligned-path source margin and the applyContourWarp shifts.
     */
    public float targetScale = 1.0f;
    public float blendWeight = DEFAULT_BLEND_WEIGHT;
    /**
     * Default 0.55. swapFacesDefault passes it as modelPer, and setSmoothness remaps it.
     */
    public float smoothness = 0.45f + 0.1f;
    public int maxSize = FACE_SIZE;
    public int mode = MODE_FRAME;

    /**
     * Picks the face whose normalized centre has the smallest |dx| + |dy| to values[0], values[1].
     * A null values array gives index 0, and an empty array also gives 0. The first face always
     * sets the minimum, so a distance of exactly 0 is kept.
     */
    public int findClosestFaceIndex(FaceInfo[] faces, int width, int height, float[] values) {
        if(values == null) {
            return 0;
        }
        int index = 0;
        float mindis = 0;
        for(int i = 0; i < faces.length; i++) {
            float x = faces[i].getFaceRect().centerX() * 1.0f / width;
            float y = faces[i].getFaceRect().centerY() * 1.0f / height;
            float margin = Math.abs(x - values[0]) + Math.abs(y - values[1]);
            if(i == 0 || margin < mindis) {
                mindis = margin;
                index = i;
            }
        }
        return index;
    }

    /**
     * Uses the same |dx| + |dy| measure as findClosestFaceIndex, normalised by the bitmap size,
     * and returns the face object. An empty array gives null; on a tie the earlier face is kept.
     */
    public FaceInfo findClosestFace(FaceInfo[] faces, Bitmap bitmap, float x, float y) {
        FaceInfo closest = null;
        float mindis = 0;
        for (FaceInfo face : faces) {
            float faceX = face.getFaceRect().centerX() * 1.0f / bitmap.getWidth();
            float faceY = face.getFaceRect().centerY() * 1.0f / bitmap.getHeight();
            float margin = Math.abs(faceX - x) + Math.abs(faceY - y);
            if (closest == null || margin < mindis) {
                closest = face;
                mindis = margin;
            }
        }
        return closest;
    }

    /**
     * Reads exactly the first 95 points (190 floats); shorter arrays throw. top takes the smallest
     * y and bottom the largest, in screen coordinates. The first point starts every bound, so a
     * coordinate of exactly 0 counts.
     */
    public Rect boundingRect(float[] arrPoints) {
        float leftX = 0;
        float rightX = 0;
        float topY = 0;
        float bottomY = 0;
        Rect rect = new Rect();
        for(int i = 0; i < 95; i++) {
            if(i == 0 || leftX > arrPoints[2*i]) {
                leftX = arrPoints[2*i];
            }
            if(i == 0 || topY > arrPoints[1 + 2*i]) {
                topY = arrPoints[1+ 2*i];
            }
            if(i == 0 || rightX < arrPoints[2*i]) {
                rightX = arrPoints[2*i];
            }
            if(i == 0 || bottomY < arrPoints[1 + 2*i]) {
                bottomY = arrPoints[1 + 2*i];
            }
        }
        rect.top = (int) topY;
        rect.bottom = (int) bottomY;
        rect.left = (int) leftX;
        rect.right = (int) rightX;
        return rect;
    }

    /**
     * PointF version of boundingRect. It has the same rules: exactly the first 95 points, the
     * first point starts every bound, and the values are truncated to int.
     */
    private Rect boundingRect(PointF[] points) {
        float leftX = 0;
        float rightX = 0;
        float topY = 0;
        float bottomY = 0;
        Rect rect = new Rect();
        for (int i = 0; i < 95; i++) {
            PointF point = points[i];
            if (i == 0 || leftX > point.x) {
                leftX = point.x;
            }
            if (i == 0 || topY > point.y) {
                topY = point.y;
            }
            if (i == 0 || rightX < point.x) {
                rightX = point.x;
            }
            if (i == 0 || bottomY < point.y) {
                bottomY = point.y;
            }
        }
        rect.top = (int) topY;
        rect.bottom = (int) bottomY;
        rect.left = (int) leftX;
        rect.right = (int) rightX;
        return rect;
    }

    /**
     * Creates the shared instance on first use while holding the class lock. After
     * releaseInstance, the next call builds a fresh instance with default field values.
     */
    public static FaceSwapper getInstance() {
        synchronized (FaceSwapper.class) {
            if (instance == null) {
                synchronized (FaceSwapper.class) {
                    if (instance == null) {
                        instance = new FaceSwapper();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Only drops the shared reference. Bitmaps and the swapper held by the old object are not
     * touched here.
     */
    public static void releaseInstance() {
        synchronized(FaceSwapper.class) {
            instance = null;
        }
    }

    /**
     * Always writes JPEG at quality 90, whatever the file name says. Errors are printed and
     * swallowed, and the stream is closed in every case.
     */
    public static void saveBitmap(Bitmap bm, String filename) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Static entry point used by the worker thread in swapFacesAsync. It runs the swap with the
     * instance's smoothness as modelPer.
     */
    public static void runFaceSwap(FaceSwapper swapperInstance, Bitmap targetBitmap, Bitmap sourceBitmap, float[] facePoints, SwapCallback callback) {
        swapperInstance.swapFacesDefault(targetBitmap, sourceBitmap, facePoints, callback);
    }

    /**
     * Null is a no-op. A failing close is printed and not rethrown, so callers in finally blocks
     * never see an exception from it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shifts the points by (offsetX, offsetY) and clamps them into a width x height area.
    private void offsetPoints(float[] points, float offsetX, float offsetY, int width, int height) {
        // Walks whole x,y pairs, so an odd trailing float is left unchanged.
        for (int i = 0; i < points.length / 2; i++) {
            points[i * 2] -= offsetX;
            points[i * 2 + 1] -= offsetY;

            // Each coordinate is clamped after shifting. For example, with offset (10, 20) and a
            // 400x300 area, the point (7, 520) becomes (-3, 500) and then (0, 299).
            if (points[i * 2] < 0) {
                points[i * 2] = 0;
            }

            if (points[i * 2 + 1] < 0) {
                points[i * 2 + 1] = 0;
            }

            if (points[i * 2] > width - 1) {
                points[i * 2] = width - 1;
            }

            if (points[i * 2 + 1] > height - 1) {
                points[i * 2 + 1] = height - 1;
            }
        }
    }

    private float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    /**
     * A missing file gives -1 and unparsable text gives 0. Integer.parseInt rejects surrounding
     * whitespace, so a file ending in a newline also yields 0.
     */
    public static int readInt(String fileName) {
        String strInt = readFile(fileName);
        if (strInt == null) {
            return -1;
        }
        try {
            return Integer.parseInt(strInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes one "x y" line per pair, the format readPoints parses. append chooses between
     * extending and replacing the file.
     */
    public static void writePoints(float[] points, String fname, boolean append) {
        FileOutputStream out = null;
        try {
            try {
                out = new FileOutputStream(fname, append);
                for (int i = 0; i < points.length / 2; i++) {
                    out.write((points[i * 2] + " " + points[i * 2 + 1] + "\n").getBytes());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Replaces the file with the decimal text of time.
     */
    public static void writeLong(long time, String fileName) {
        FileOutputStream out = null;
        try {
            try {
                out = new FileOutputStream(fileName);
                out.write(String.valueOf(time).getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Writes two labelled text lines, one per point. readPoints cannot parse this format.
     */
    public static void writeEyePoints(float x1, float y1,
                    float x2, float y2,
                    String fileName) {
        FileOutputStream out = null;
        try {
            try {
                out = new FileOutputStream(fileName);
                out.write("Lefteye point : (".getBytes());
                out.write(("" + x1).getBytes());
                out.write(",".getBytes());
                out.write(("" + y1).getBytes());
                out.write(") \n".getBytes());
                out.write(("Righteye point : (".getBytes()));
                out.write(("" + x2).getBytes());
                out.write(",".getBytes());
                out.write(("" + y2).getBytes());
                out.write(") \n".getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Each line must hold two numbers separated by one space; a blank or short line throws.
     * String.split drops trailing empty strings, so a final newline is fine. For example, "1.0
     * 2.0\n3.0 4.0\n" gives [1, 2, 3, 4].
     */
    public static float[] readPoints(String fname) {
        String alldata = readFile(fname);

        if (alldata == null) {
            return null;
        }
        String[] datas = alldata.split("\n");
        float[] points = new float[datas.length * 2];

        for (int i = 0; i < datas.length; i++) {
            String str = datas[i];
            String[] split = str.split(" ");
            points[i * 2] = Float.parseFloat(split[0]);
            points[i * 2 + 1] = Float.parseFloat(split[1]);
        }

        return points;
    }

    /**
     * A STROKE paint with width 2 * radius makes each drawPoint a dot about 2 * radius across. A
     * null canvas draws nothing.
     */
    public static void drawPoints(Canvas canvas, PointF[] points, int color, float radius) {
        if (canvas == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * radius);
        for (int i = 0; i < points.length; i++) {
            canvas.drawPoint(points[i].x, points[i].y, paint);
        }
    }

    /**
     * Sizes the buffer from file.length() and fills it with a single read call. A missing file
     * returns null. An I/O error is printed and the buffer is still decoded, so unread bytes stay
     * zero.
     */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        byte[] buf = new byte[(int) file.length()];
        FileInputStream ins = null;
        try {
            ins = new FileInputStream(file);
            ins.read(buf);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(ins);
        }
        try {
            return new String(buf, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            System.err.println("The OS does not support UTF-8");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps the input s to 1 - (0.2 + s / 2). For example, 0.5 gives 0.55, which is the field
     * default, and 0 gives 0.8.
     */
    public void setSmoothness(float smoothness) {
        this.smoothness = 1.0f - (0.2f + smoothness / 2);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The flag is always stored. A maxSize of 0 or less keeps the previous limit.
     */
    public void setMaxSize(boolean limitScale, int maxSize) {
        scaleLimited = limitScale;
        if (maxSize > 0) {
            this.maxSize = maxSize;
        }
    }

    /**
     * Checks run in order, and the first failure is reported through callback.onError and returns
     * false. faceInfo counts as an input, so setFacePoints or setFaceInfo must have succeeded.
     */
    public boolean checkInputs(Object target, Bitmap source, SwapCallback callback) {
        if (!initialized) {
            Log.e(TAG, "Changer is not init yet!!");
            callback.onError(ERROR_NOT_INIT);
            return false;
        }
        if (target == null || source == null || faceInfo == null || callback == null) {
            Log.e(TAG, "input null error");
            callback.onError(ERROR_INPUT_NULL);
            return false;
        }
        return true;
    }

    /**
     * Marks the object ready and creates the swapper only if none exists, so a repeated init keeps
     * the current one. getVersion is called statically.
     */
    public void init() {
        initialized = true;
        if (swapper == null) {
            swapper = new FaceSwapImplJni();
        }
        FaceSwapImplJni.getVersion();
    }

    /**
     * Centre of the bounding box of the first 95 points, divided by the image size. For example,
     * centre (270, 480) in 540x960 gives (0.5, 0.5).
     */
    public float[] getNormalizedCenter(float[] points, int width, int height) {
        float[] pCenter = new float[2];
        Rect faceRect = boundingRect(points);
        pCenter[0] = faceRect.centerX() * 1.0f / width;
        pCenter[1] = faceRect.centerY() * 1.0f / height;
        return pCenter;
    }

    /**
     * Gives (0, 0) when points or bitmap is null; otherwise it works like getNormalizedCenter.
     */
    public float[] getNormalizedCenterFromBitmap(float[] points, Bitmap bitmap) {
        float[] center = new float[2];
        if (points != null && bitmap != null) {
            Rect rect = boundingRect(points);
            center[0] = rect.centerX() * 1.0f / bitmap.getWidth();
            center[1] = rect.centerY() * 1.0f / bitmap.getHeight();
        }
        return center;
    }

    /**
     * setRegionStrength(0, 0) takes the default branch: it zeroes every strength, sets zoomBase to
     * 0.75 and zoomShrink to 1, and sets region to 0, so hasAdjustments becomes false. Clearing
     * faceInfo makes swaps stop until template points are set again.
     */
    public void reset() {
        setRegionStrength(0, 0);
        faceInfo = null;
        targetScale = 1.0f;
        yawDegrees = 0;
        eyeDistance = 0;
    }

    public void setBlendWeight(float blendWeight) {
        this.blendWeight = blendWeight;
    }

    /**
     * Passes modelPer straight through instead of the smoothness field.
     */
    public void swapFacesWithSmoothing(Bitmap targetBitmap, Bitmap sourceBitmap, float[] facePoints, float modelPer, SwapCallback callback) {
        swapFaces(targetBitmap, sourceBitmap, facePoints, modelPer, callback);
    }

    /**
     * Mode and input checks run on the caller's thread and report errors there. Every accepted
     * call starts a new thread, so onResult arrives on that worker thread.
     */
    public void swapFacesAsync(final Bitmap target, final Bitmap source, final float[] points, final SwapCallback callback) {
        if (mode == MODE_STREAM || mode == MODE_ALIGN) {
            callback.onError(ERROR_WRONG_MODE);
            return;
        }
        if (!checkInputs(target, source, callback)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                runFaceSwap(FaceSwapper.this, target, source, points, callback);
            }
        }).start();
    }

    /**
     * Uses the current smoothness field as the model percent.
     */
    private void swapFacesDefault(Bitmap targetBitmap, Bitmap sourceBitmap, float[] facePoints, SwapCallback callback) {
        swapFaces(targetBitmap, sourceBitmap, facePoints, smoothness, callback);
    }

    /**
     * Runs synchronously on the calling thread. In frame, stream and align modes, a null or
     * recycled bitmap, or a null faceInfo, makes it return with no callback at all.
     */
    public void swapFaces(Bitmap targetBitmap, Bitmap sourceBitmap, float[] facePoints, float modelPer, SwapCallback callback) {
        long startTime = System.currentTimeMillis();
        if (mode == MODE_FRAME || mode == MODE_STREAM) {
            if (targetBitmap != null && !targetBitmap.isRecycled() && sourceBitmap != null && !sourceBitmap.isRecycled() && faceInfo != null) {
                // Mutable ARGB_8888 copies. The target copy is drawn on and returned; the source
                // copy is rotated and then recycled.
                Bitmap targetBitmapCopy = targetBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Bitmap sourceBitmapCopy = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                // Fits the target points to the target size. Only the yaw is used further on; the
                // roll is just logged.
                Aw3dApi.AW3DFitting(targetBitmapCopy.getWidth(), targetBitmapCopy.getHeight(), facePoints);
                double yawDegreesA = Math.toDegrees(Aw3dApi.AW3DYaw());
                double rollDegrees = Math.toDegrees(Aw3dApi.AW3DRoll());
                long fitTime = System.currentTimeMillis();
                if (debugEnabled) {
                    Log.i(TAG, "model percent : " + modelPer + ", rollB : " + rollDegrees);
                }
                double yawDegreesB = yawDegrees;
                float eyeDistanceB = eyeDistance;
                if (faceInfo != null) {
                    float[] pointsA = faceInfo.points;
                    // Target distance between point 0 and point 18 (floats 0-1 and 36-37). This
                    // sets the zoom and sourceScale.
                    float eyeDistanceA = distance(facePoints[0], facePoints[1], facePoints[36], facePoints[37]);

                    float[] facePointsScaled = facePoints;
                    float scalePic = 1.0f;
                    // Small faces are brought up to a distance of 150 by scaling only the points,
                    // not the bitmap. For example, a distance of 100 gives scalePic 1.5. With
                    // rollDiff 0 the padding in transformPoints is about 0, so the points are
                    // simply multiplied by 1.5.
                    if (eyeDistanceA < 150.0f) {
                        scalePic = 150.0f / eyeDistanceA;
                        eyeDistanceA = 150.0f;

                        facePointsScaled = transformPoints(facePoints, targetBitmapCopy.getWidth(), targetBitmapCopy.getHeight(), (int) (targetBitmapCopy.getWidth() * scalePic), (int) (targetBitmapCopy.getHeight() * scalePic), scalePic, 0.0f);
                    }

                    // For example, a distance of 150 gives 150 / 275 ≈ 0.545.
                    sourceScale = 1.0f * eyeDistanceA / TEMPLATE_SIZE;
                    Matrix matrix = new Matrix();
                    // The rotation is the target yaw minus the template yaw, in degrees. The scale
                    // maps the template distance onto the target's: for example, target 150 and
                    // template 100 give 1.5.
                    float rollDiff = (float) (yawDegreesA - yawDegreesB);

                    matrix.postRotate(rollDiff);
                    float scale = eyeDistanceA/eyeDistanceB;
                    matrix.postScale(scale, scale);

                    // createBitmap with a matrix returns a bitmap large enough to hold the
                    // rotated, scaled image. transformPoints maps the template points into that
                    // larger frame.
                    Bitmap aBitmap = Bitmap.createBitmap(sourceBitmapCopy, 0, 0, sourceBitmapCopy.getWidth(), sourceBitmapCopy.getHeight(), matrix, true);
                    pointsA = transformPoints(pointsA, sourceBitmapCopy.getWidth(), sourceBitmapCopy.getHeight(), aBitmap.getWidth(), aBitmap.getHeight(), scale, rollDiff);
                    sourceBitmapCopy.recycle();

                    // Face boxes for the scaled target points and the transformed template points,
                    // from their first 95 points.
                    Rect targetRect = boundingRect(facePointsScaled);
                    Rect sourceRect = boundingRect(pointsA);

                    int width;
                    int height;
                    int aleft;
                    int aright;
                    int atop;
                    int abottom;
                    int baleft;
                    int baright;
                    int batop;
                    int babottom;

                    // Uses the larger box size on each axis as the half-size of a window around
                    // each face centre. The window is clamped to each image; the target limits use
                    // its scaled size.
                    if (targetRect.width() > sourceRect.width()) {
                        width = targetRect.width();
                    } else {
                        width = sourceRect.width();
                    }
                    if (targetRect.height() > sourceRect.height()) {
                        height = targetRect.height();
                    } else {
                        height = sourceRect.height();
                    }
                    aleft = sourceRect.centerX() - width;
                    atop = sourceRect.centerY() - height;
                    aright = sourceRect.centerX() + width;
                    abottom = sourceRect.centerY() + height;
                    if (aleft < 0) {
                        aleft = 0;
                    }
                    if (atop < 0) {
                        atop = 0;
                    }
                    if (aright > aBitmap.getWidth()) {
                        aright = aBitmap.getWidth();
                    }
                    if (abottom > aBitmap.getHeight()) {
                        abottom = aBitmap.getHeight();
                    }
                    baleft = targetRect.centerX() - width;
                    batop = targetRect.centerY() - height;
                    baright = targetRect.centerX() + width;
                    babottom = targetRect.centerY() + height;
                    if (baleft < 0) {
                        baleft = 0;
                    }
                    if (batop < 0) {
                        batop = 0;
                    }
                    if (baright > targetBitmapCopy.getWidth() * scalePic) {
                        baright = (int) (targetBitmapCopy.getWidth() * scalePic);
                    }
                    if (babottom > targetBitmapCopy.getHeight() * scalePic) {
                        babottom = (int) (targetBitmapCopy.getHeight() * scalePic);
                    }
                    // Each of l, r, t and b is the smaller of the two margins around the face
                    // centres, so both crops get the same size and the faces sit at the same
                    // offset in each. For example, source centre x 300 with aleft 0 gives 300, and
                    // target centre x 500 with baleft 100 gives 400, so l = 300.
                    int l = sourceRect.centerX() - aleft < targetRect.centerX() - baleft ? sourceRect.centerX() - aleft : targetRect.centerX() - baleft;
                    int r = aright - sourceRect.centerX() < baright - targetRect.centerX() ? aright - sourceRect.centerX() : baright - targetRect.centerX();
                    int t = sourceRect.centerY() - atop < targetRect.centerY() - batop ? sourceRect.centerY() - atop : targetRect.centerY() - batop;
                    int b = abottom - sourceRect.centerY() < babottom - targetRect.centerY() ? abottom - sourceRect.centerY() : babottom - targetRect.centerY();
                    int newaWidth = l + r;
                    int newaHeight = t + b;

                    // Only when limited or in stream mode: a crop wider than 2 * maxSize is
                    // halved, and a crop wider than maxSize is fitted to it. For example, with
                    // maxSize 275, a width of 400 gives 0.6875 and a width of 600 gives 0.5.
                    float picScale = 1.0f;
                    if (scaleLimited || mode == MODE_STREAM) {
                        if (newaWidth > maxSize * 2){
                            picScale = 0.5f;
                        } else if (newaWidth > maxSize) {
                            picScale = 1.0f * maxSize / newaWidth;
                        }
                    }
                    Matrix cropMatrix = new Matrix();
                    cropMatrix.postScale(picScale, picScale);
                    // The template crop starts l and t before its face centre, is scaled by
                    // picScale, and replaces aBitmap, which is recycled.
                    Bitmap newaBitmap = Bitmap.createBitmap(aBitmap, sourceRect.centerX() - l, sourceRect.centerY() - t, newaWidth, newaHeight, cropMatrix, true);
                    aBitmap.recycle();

                    // cropMatrix now holds picScale * scalePic. The target is cropped in unscaled
                    // pixels (divided by scalePic) and scaled back up, so it matches the source
                    // crop. For example, scalePic 1.5 and newaWidth 400 give a 266 px crop that is
                    // stretched to about 400.
                    cropMatrix.postScale(scalePic, scalePic);
                    Bitmap newbaBitmap = Bitmap.createBitmap(targetBitmapCopy, (int) ((targetRect.centerX() - l) / scalePic), (int) ((targetRect.centerY() - t) / scalePic), (int) (newaWidth / scalePic), (int) (newaHeight / scalePic), cropMatrix, true);

                    // Moves both point sets into crop coordinates. pointsArr has the template's
                    // length, so the target point array must not be longer than the template's.
                    offsetPoints(pointsA, sourceRect.centerX() - l, sourceRect.centerY() - t, newaWidth, newaHeight);
                    float[] pointsArr = new float[pointsA.length];
                    System.arraycopy(facePointsScaled, 0, pointsArr, 0, facePointsScaled.length);
                    offsetPoints(pointsArr, targetRect.centerX() - l, targetRect.centerY() - t, newaWidth, newaHeight);
                    long cut = System.currentTimeMillis();

                    // Points follow the picScale applied to both crop bitmaps.
                    if (picScale != 1.0f) {
                        for (int k = 0; k < pointsA.length; k++) {
                            pointsA[k] *= picScale;
                            pointsArr[k] *= picScale;
                        }
                    }

                    boolean poissonApplied = false;
                    boolean alphaApplied = false;

                    // Frame mode sets the flags itself. poissonApplied is set when the template's
                    // point 89-93 span is closed and the target's is open, and blendWeight then
                    // becomes 0. alphaApplied is set when the template passes the point 39-45 test
                    // and the target does not. Stream mode always sets poissonApplied and leaves
                    // alphaApplied false.
                    if (mode == MODE_FRAME) {
                        if (!isMouthOpen(pointsA) && isMouthOpen(pointsArr)) {
                            poissonApplied = true;
                            setBlendWeight(0.0f);
                        } else {
                            setBlendWeight(DEFAULT_BLEND_WEIGHT);
                        }
                        if (!isCheekSpread(pointsArr) && isCheekSpread(pointsA)) {
                            alphaApplied = true;
                        }
                    } else {
                        poissonApplied = true;
                    }
                    if (swapper != null) {
                        // The target crop is passed first and is the bitmap drawn back afterwards.
                        // The scale combines sourceScale with the crop shrink.
                        swapper.swapFace(newbaBitmap, newaBitmap, pointsArr, pointsA, sourceScale * picScale, (mode == MODE_STREAM), poissonApplied, alphaApplied, modelPer, blendWeight);
                    }
                    newaBitmap.recycle();
                    long swapTime = System.currentTimeMillis();
                    if (targetBitmapCopy.isRecycled()) {
                        return;
                    }
                    // In stream mode the caller's target bitmap is recycled here, so the caller
                    // must not use it after the call.
                    if (mode == MODE_STREAM) {
                        targetBitmap.recycle();
                    }
                    Canvas canvas = new Canvas(targetBitmapCopy);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // The canvas scale undoes both scalePic and picScale. For example, scalePic
                    // 1.5, picScale 0.5 and newaWidth 600 give a 300 px crop, drawn 1/0.75 larger
                    // as 400 px, which is 600 / 1.5 original pixels. It lands at (centre - l) /
                    // scalePic, the spot it was cut from.
                    canvas.scale(1.0f / scalePic / picScale, 1.0f / scalePic / picScale);

                    canvas.drawBitmap(newbaBitmap, (targetRect.centerX() - l) * picScale, (targetRect.centerY() - t) * picScale, paint);
                    newbaBitmap.recycle();
                    long fixTime = System.currentTimeMillis();
                    if (debugEnabled) {
                        saveBitmap(targetBitmapCopy, DEBUG_DIR + "swapover.jpg");
                    }
                    callback.onResult(targetBitmapCopy);
                    if (debugEnabled) {
                        Log.i(TAG, "facemorph all time : " + (fixTime - startTime) + ", 3d time : " + (fitTime - startTime) + ", cut time : " + (cut - fitTime) + ", swap time : " + (swapTime - cut) + ", fix over : " + (fixTime - swapTime));
                    }
                }
            }
        } else if (mode == MODE_ALIGN) {
            if (targetBitmap != null && !targetBitmap.isRecycled() && sourceBitmap != null && !sourceBitmap.isRecycled() && faceInfo != null) {
                // Works on copies of both point arrays, so the stored template points and the
                // caller's target points are not shifted.
                float[] pointsOrig = faceInfo.points;
                int n = pointsOrig.length;
                float[] pointsA = new float[n];
                System.arraycopy(pointsOrig, 0, pointsA, 0, n);

                float[] pointsArr = new float[facePoints.length];
                System.arraycopy(facePoints, 0, pointsArr, 0, facePoints.length);

                Rect sourceRect = boundingRect(pointsA);
                Rect targetRect = boundingRect(facePoints);
                // The margin is 15 * targetScale on the left and top and twice that past the right
                // and bottom edges. For example, targetScale 2 widens the box by 30 px on the left
                // and 60 px on the right.
                int aleft = (int) (sourceRect.left - targetScale * 15);
                int atop = (int) (sourceRect.top - targetScale * 15);
                int aright = (int) (targetScale * 15 * 2.0f + (sourceRect.width() + sourceRect.left));
                int abottom = (int) (targetScale * 15 * 2.0f + (sourceRect.height() + sourceRect.top));
                if (aleft < 0) {
                    aleft = 0;
                }
                if (aright > sourceBitmap.getWidth()) {
                    aright = sourceBitmap.getWidth();
                }
                if (atop < 0) {
                    atop = 0;
                }
                if (abottom > sourceBitmap.getHeight()) {
                    abottom = sourceBitmap.getHeight();
                }
                // A plain sub-bitmap crop without scaling. The points are shifted and clamped to
                // its size.
                Bitmap newaBitmap = Bitmap.createBitmap(sourceBitmap, aleft, atop, aright - aleft, abottom - atop);
                offsetPoints(pointsA, aleft, atop, newaBitmap.getWidth(), newaBitmap.getHeight());

                // The target crop margin uses sourceScale, which keeps whatever value the last
                // frame-mode swap left, or 1.
                int baleft = (int) (targetRect.left - sourceScale * 15);
                int batop = (int) (targetRect.top - sourceScale * 15);
                int baright = (int) (sourceScale * 15 * 2.0f + (targetRect.width() + targetRect.left));
                int babottom = (int) (sourceScale * 15 * 2.0f + (targetRect.height() + targetRect.top));
                if (baleft < 0) {
                    baleft = 0;
                }
                if (baright > targetBitmap.getWidth()) {
                    baright = targetBitmap.getWidth();
                }
                if (batop < 0) {
                    batop = 0;
                }
                if (babottom > targetBitmap.getHeight()) {
                    babottom = targetBitmap.getHeight();
                }
                Bitmap newbBitmap = Bitmap.createBitmap(targetBitmap, baleft, batop, baright - baleft, babottom - batop);
                offsetPoints(pointsArr, baleft, batop, newbBitmap.getWidth(), newbBitmap.getHeight());

                if (swapper != null) {
                    // As in the frame path, the target crop comes first and is the one drawn back.
                    swapper.swapFaceAligned(newbBitmap, newaBitmap, pointsArr, pointsA, sourceScale, blendEnabled, blendEnabled ? blendWeight : 0.0f);
                }
                // The result is drawn on a mutable copy of the target and kept in resultBitmap
                // until clearResult recycles it.
                resultBitmap = targetBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(resultBitmap);
                // The target crop is drawn back at its crop origin, with no scaling in this path.
                canvas.drawBitmap(newbBitmap, baleft, batop, null);
                callback.onResult(resultBitmap);
            }
        } else {
            // Reached for MODE_SWAP_ONLY and any mode value not handled above.
            callback.onError(ERROR_WRONG_MODE);
        }
    }

    /**
     * Turns whole x,y pairs into PointF objects; an odd trailing float is dropped.
     */
    private PointF[] toPointArray(float[] points) {
        PointF[] arrPoints = new PointF[points.length / 2];
        for (int i = 0; i < arrPoints.length; i++) {
            arrPoints[i] = new PointF();
            arrPoints[i].x = points[i * 2];
            arrPoints[i].y = points[i * 2 + 1];
        }
        return arrPoints;
    }

    /**
     * Even-odd rule: each edge whose end y values straddle y and whose crossing lies to the right
     * of x flips the result. The straddle test makes the divisor nonzero. For example, for the
     * square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the edge at x = 10 counts, so
     * the point is inside.
     */
    private boolean isInsidePolygon(int count, float[] polygon, float x, float y) {
        boolean ret = false;
        int j = count - 1;
        for (int i = 0; i < count; j = i++) {
            if (((polygon[2 * i + 1]) > y) != ((polygon[2 * j + 1]) > y) &&
                x < ((polygon[2 * j] - polygon[2 * i])
                  * (y - polygon[2 * i + 1]) / (polygon[2 * j + 1] - polygon[2 * i + 1]))+ polygon[2 * i]) {
                ret = !ret;
            }
        }
        return ret;
    }

    /**
     * Every pixel tests every edge, so cost grows with width * height * vertices.
     */
    private Bitmap createMaskBitmap(float[] polygon, int width, int height) {
        // Pixel (j, i) is tested at its integer coordinates and set white inside and black
        // outside, row by row into a width * height array.
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (isInsidePolygon(polygon.length / 2, polygon, j, i)) {
                    pixels[(width * i) + j] = Color.WHITE;
                } else {
                    pixels[(width * i) + j] = Color.BLACK;
                }
            }
        }
        mask.setPixels(pixels, 0, width, 0, 0, width, height);
        return mask;
    }

    /**
     * Ratio of the distance from point 89 to point 93 over the distance from point 78 to point 84,
     * so at least 94 points are needed. For example, 12 / 30 = 0.4 is above 0.3 and gives true.
     */
    private boolean isMouthOpen(float[] points) {
        return distance(points[178], points[179], points[186], points[187]) / distance(points[156], points[157], points[168], points[169]) > 0.3f;
    }

    /**
     * Ratio of the distance from point 39 to point 45 over the distance from point 42 to point 48,
     * tested against 0.2.
     */
    private boolean isCheekSpread(float[] points) {
        return distance(points[78], points[79], points[90], points[91]) / distance(points[84], points[85], points[96], points[97]) > 0.2f;
    }

    /**
     * Scales each point about the origin, rotates it by rollDiff about the centre of the scaled
     * image (mx, my) with GeometryUtils.rotatePoint, then shifts it by (px, py), half the growth
     * of pictureWidth/Height over the scaled size. For example, width 400, scale 1.5 and
     * pictureWidth 700 give px = 50.
     */
    private float[] transformPoints(float[] points, int width, int height, int pictureWidth, int pictureHeight, float scale, float rollDiff) {
        float[] resultPoints = new float[points.length];
        float mx = width * scale / 2.0f;
        float my = height * scale / 2.0f;
        float px = (pictureWidth - (width * scale)) / 2.0f;
        float py = (pictureHeight - (height * scale)) / 2.0f;
        for (int i = 0; i < points.length / 2; i++) {
            resultPoints[2 * i] = points[2 * i] * scale;
            resultPoints[2 * i + 1] = points[2 * i + 1] * scale;
            if (rollDiff != 0) {
                PointF pointF = GeometryUtils.rotatePoint(mx, my, resultPoints[2*i], resultPoints[2*i+1], rollDiff);
                resultPoints[2 * i] = pointF.x + px;
                resultPoints[2 * i + 1] = pointF.y + py;
            } else {
                resultPoints[2*i] += px;
                resultPoints[2*i+1] += py;
            }
        }
        return resultPoints;
    }

    /**
     * Moves pairs of points toward each other, or apart for the brow, along their joining line.
     * Dividing by dis makes each shift a fixed targetScale * strength * weight, whatever their
     * spacing. Positions are read from the unmodified input p and written to result.
     */
    private float[] applyContourWarp(float[] facePoints) {
        float[] result = new float[facePoints.length];
        System.arraycopy(facePoints, 0, result, 0, facePoints.length);
        int k;
        float dis;
        float[] p = facePoints;
        int idx;
        int opposite;
        int base;
        float diff;


        if (region == 0 || region == 1) {
            // jaw line warp
            for (k = 1; k < 9; k++) {
                int kk = JAW_LAST_INDEX - k;
                dis = distance(p[2 * k], p[2 * k + 1], p[2 * kk], p[2 * kk + 1]);

                diff = k/8.0f;
                result[k * 2] = (p[2 * kk] - p[2 * k]) * (targetScale * jawStrength * diff) / dis + facePoints[k * 2];
                result[k * 2 + 1] = (p[2 * kk + 1] - p[2 * k + 1]) * (targetScale * jawStrength * diff) / dis + facePoints[k * 2 + 1];

                result[kk * 2] = (p[2 * k] - p[2 * kk]) * (targetScale * jawStrength * diff) / dis + facePoints[kk * 2];
                result[kk * 2 + 1] = (p[2 * k + 1] - p[2 * kk + 1]) * (targetScale * jawStrength * diff) / dis + facePoints[kk * 2 + 1];
            }
        }

        if (region == 0 || region == 2) {
            if (region == 0)
                base = 40;
            else
                base = 1;
            // Pairs k with 2 * base + 10 - k; for base 40 that is points 40..44 with 50..46. The
            // weights run 1, 2, 3, 2, 1, each divided by 3. The negative sign pushes the points
            // apart. The same is then done on the points 12 further on.
            for (k = base; k < (base + 5); k++) {
                idx = k * 2;
                opposite = (base * 2 + 10 - k) * 2;
                dis = distance(p[idx], p[idx + 1], p[opposite], p[opposite + 1]);

                diff = k - base < 2 ? k - base + 1 : base + 5 - k;
                diff = (diff / 3.0f);
                result[idx] = (p[opposite] - p[idx]) * (-targetScale * browStrength * diff) / dis + facePoints[idx];
                result[idx + 1] = (p[opposite + 1] - p[idx + 1]) * (-targetScale * browStrength * diff) / dis + facePoints[idx + 1];
                result[opposite] = (p[idx] - p[opposite]) * (-targetScale * browStrength * diff) / dis + facePoints[opposite];
                result[opposite + 1] = (p[idx + 1] - p[opposite + 1]) * (-targetScale * browStrength * diff) / dis + facePoints[opposite + 1];

                idx = (k + 12) * 2;
                opposite = ((base + 12) * 2 + 10 - (k + 12)) * 2;

                dis = distance(p[idx], p[idx + 1], p[opposite], p[opposite + 1]);
                result[idx] = (p[opposite] - p[idx]) * (-targetScale * browStrength * diff) / dis + facePoints[idx];
                result[idx + 1] = (p[opposite + 1] - p[idx + 1]) * (-targetScale * browStrength * diff) / dis + facePoints[idx + 1];
                result[opposite] = (p[idx] - p[opposite]) * (-targetScale * browStrength * diff) / dis + facePoints[opposite];
                result[opposite + 1] = (p[idx + 1] - p[opposite + 1]) * (-targetScale * browStrength * diff) / dis + facePoints[opposite + 1];

            }
        }


        if (region == 0 || region == 3) {
            if (region == 0)
                base = 63;
            else
                base = ZERO_INDEX;
            // Pairs k with 2 * base + 11 - k; for base 63 that is points 63..68 with 74..69. Every
            // pair moves the full mouth amount.
            for (k = base; k < (base + 6); k++) {
                idx = k * 2;
                opposite = (base * 2 + 11 - k) * 2;

                dis = distance(p[idx], p[idx + 1], p[opposite], p[opposite + 1]);

                diff = 1.0f;
                result[idx] = (p[opposite] - p[idx]) * (targetScale * mouthStrength * diff) / dis + facePoints[idx];
                result[idx + 1] = (p[opposite + 1] - p[idx + 1]) * (targetScale * mouthStrength * diff) / dis + facePoints[idx + 1];
                result[opposite] = (p[idx] - p[opposite]) * (targetScale * mouthStrength * diff) / dis + facePoints[opposite];
                result[opposite + 1] = (p[idx + 1] - p[opposite + 1]) * (targetScale * mouthStrength * diff) / dis + facePoints[opposite + 1];
            }
        }
        return result;
    }

    /**
     * Codes 1, 2, 3 and 5 set a single strength and 4 sets both zoom values; any other code sets
     * them all. In that default branch the mouth uses integer strength / 2, so 5 gives 2 * 0.4 =
     * 0.8. Region is then always set to 0.
     */
    public void setRegionStrength(int region, int strength) {
        switch (region) {
            case 1:
                jawStrength = strength * jawFactor;
                break;
            case 2:
                browStrength = strength * browFactor;
                break;
            case 3:
                mouthStrength = strength * mouthFactor;
                break;
            case 5:
                cheekStrength = strength * cheekFactor;
                break;
            case 4:
                zoomBase = 0.75f + zoomFactor * strength;
                zoomShrink = 1.0f - zoomShrinkFactor * strength;
                break;
            default:
                jawStrength = strength * jawFactor;
                browStrength = strength * browFactor;
                mouthStrength = strength/2 * mouthFactor;
                cheekStrength = strength * cheekFactor;
                zoomBase = 0.75f + zoomFactor * strength;
                zoomShrink = 1.0f - zoomShrinkFactor * strength;
                break;
        }
        this.region = 0;
    }

    /**
     * Before any setRegionStrength or reset call, zoomShrink is 0, so this returns true. After
     * reset it returns false until a positive strength is set.
     */
    public boolean hasAdjustments() {
        return jawStrength > 0 || browStrength > 0 || mouthStrength > 0 || cheekStrength > 0 || zoomShrink < 1.0f || zoomBase > 0.75f;
    }

    /**
     * The given array becomes the template points without a copy. The face box comes from its
     * first 95 points, targetScale is box width / 275, and the Aw3dApi fit on the template size
     * supplies the yaw. Null arguments leave the previous state unchanged.
     */
    public void setFacePoints(float[] points,Bitmap template) {
        if (points == null || template == null) {
            return;
        }

        faceInfo = new FaceInfo();

        faceInfo.points = points;
        faceInfo.faceRect = boundingRect(faceInfo.points);
        targetScale = faceInfo.faceRect.width() * 1.0f / TEMPLATE_SIZE;
        centerXRatio = faceInfo.faceRect.centerX() * 1.0f / template.getWidth();
        centerYRatio = faceInfo.faceRect.centerY() * 1.0f / template.getHeight();

        Aw3dApi.AW3DFitting(template.getWidth(), template.getHeight(), faceInfo.points);
        yawDegrees = Math.toDegrees(Aw3dApi.AW3DYaw());
        eyeDistance = distance(points[0], points[1], points[36], points[37]);
    }

    /**
     * Uses the object's own face rect instead of recomputing one, but still needs points for the
     * fit and the point-0-to-point-18 distance. Null arguments leave the previous state unchanged.
     */
    public void setFaceInfo(FaceInfo faceInfo, Bitmap template) {
        if (faceInfo == null || template == null) {
            return;
        }
        this.faceInfo = faceInfo;
        targetScale = faceInfo.getFaceRect().width() * 1.0f / TEMPLATE_SIZE;
        centerXRatio = this.faceInfo.getFaceRect().centerX() * 1.0f / template.getWidth();
        centerYRatio = this.faceInfo.getFaceRect().centerY() * 1.0f / template.getHeight();

        Aw3dApi.AW3DFitting(template.getWidth(), template.getHeight(), this.faceInfo.points);
        yawDegrees = Math.toDegrees(Aw3dApi.AW3DYaw());
        eyeDistance = distance(faceInfo.points[0], faceInfo.points[1], faceInfo.points[36], faceInfo.points[37]);
    }

    /**
     * Recycles the aligned-path result but leaves the field pointing at it, then drops the shared
     * instance.
     */
    public void clearResult() {
        if (resultBitmap != null) {
            resultBitmap.recycle();
        }
        releaseInstance();
    }

    /**
     * After this, checkInputs fails until init runs again and template points are set again. The
     * shared instance is dropped through clearResult.
     */
    public void release() {
        swapper = null;
        initialized = false;
        reset();
        clearResult();
    }
}
