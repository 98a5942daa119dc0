/*
 * Wraps the legacy android.hardware.Camera API. It opens a camera by id, computes the display
 * orientation from the display rotation and the sensor's mounting angle, chooses a preview size
 * and checks for torch support. lockCameraAsync runs open-and-lock attempts on one shared
 * background thread, pausing between retries, and hands the result to a listener on that thread.
 * Because the executor has a single thread, overlapping requests run one after another in the
 * order they were submitted.
 */
package com.zallerex.common.util;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.Surface;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class CameraHelper {
    /**
     * One shared thread named camera runs every lockCameraAsync task in submission order.
     */
    private static Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "camera");
        }
    });

    /**
     * Called on the camera thread, not the caller's thread, and it may receive null.
     */
    public interface OnCameraReadyListener {
        void onCameraReady(Camera camera);
    }

    public static Camera openCamera(int id) {
        try {
            // A negative id selects Camera.open(), the platform's default camera. Any failure,
            // such as the camera already being in use, returns null.
            return id < 0 ? Camera.open() : Camera.open(id);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Computes the display orientation in degrees for the given display rotation and camera.
     */
    public static int getDisplayOrientation(int displayRotation, int cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int degrees = 0;
        // ROTATION_0 and any other value leave degrees at 0.
        switch (displayRotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // compute the rotate degrees for front camera specially
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the camera image is mirrored in this case.
            degrees = (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        } else {
            // For the back camera, the display rotation is subtracted from the sensor's mounting
            // angle. Example: orientation 90 with ROTATION_270 gives (90 - 270 + 360) % 360 = 180.
            degrees = (cameraInfo.orientation - degrees + 360) % 360;
        }

        // Front camera example: orientation 270 with ROTATION_90 gives (360 - (270 + 90) % 360) %
        // 360 = 0.
        return degrees;
    }

    /**
     * Choose a preview size supported by the camera: 1920x1080 or 1280x720 if available,
     * otherwise one close to the view's aspect ratio and height.
     *
     * @param camera     the camera
     * @param viewWidth  view width
     * @param viewHeight view height
     * @return the best preview size
     */
    @SuppressWarnings({"SuspiciousNameCombination", "LoopStatementThatDoesntLoop"})
    public static Camera.Size chooseBestPreviewSize(Camera camera, int viewWidth, int viewHeight) {

        List<Camera.Size> sizes;
        try {
            // The supported sizes go to the info log as comma-separated WxH entries.
            sizes = camera.getParameters().getSupportedPreviewSizes();
            StringBuilder builder = new StringBuilder();
            for (Camera.Size size : sizes) {
                if (builder.length() != 0) {
                    builder.append(", ");
                }
                builder.append(CameraHelper.sizeToString(size));
            }
            LogUtils.logInfo("camera supported preview sizes: " + builder.toString());
        } catch (Exception ex) {
            // If the parameters can't be read, or the list is null so the loop throws, the view's
            // own dimensions are returned as a Size even though the camera may not support them.
            return camera.new Size(viewWidth, viewHeight);
        }

        for (Camera.Size size : sizes) {
            // The first list entry that is either 1920x1080 or 1280x720 wins, so the list order
            // decides between the two.
            if ((size.width == 1920 && size.height == 1080) || (size.width == 1280 && size.height == 720)) {
                LogUtils.logInfo("uses preview size: " + CameraHelper.sizeToString(size));
                return size;
            }
        }

        // Sizes within 0.1 of the view's width-to-height ratio qualify. Example: a 1080x1920 view
        // gives 0.5625, so a 1280x960 size at 1.333 is skipped.
        final double ASPECT_TOLERANCE = 0.1f;
        double targetRatio = (double) viewWidth / viewHeight;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) < ASPECT_TOLERANCE) {

                // Among qualifying sizes, the one whose height is closest to viewHeight wins. The
                // strict less-than keeps the earlier size on a tie.
                if (Math.abs(size.height - viewHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - viewHeight);
                }
            }
        }

        // When no size matched the ratio, the nearest height is taken whatever its shape. An empty
        // list leaves the result null.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - viewHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - viewHeight);
                }
            }
        }

        return optimalSize;
    }

    private static String sizeToString(Camera.Size size) {
        StringBuilder builder = new StringBuilder();
        builder.append(size.width).append("x").append(size.height);
        return builder.toString();
    }

    public static boolean supportsTorch(Camera camera) {
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                List<String> flashModes = parameters.getSupportedFlashModes();
                String flashMode = parameters.getFlashMode();
                // Needs a non-null current flash mode, which the API reports as null when there is
                // no flash, and torch among the supported modes. A null camera or any exception
                // gives false.
                return flashMode != null && flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
            }
        } catch (Exception ex) {

        }
        return false;
    }

    public static void lockCameraAsync(final int cameraId, final OnCameraReadyListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // retry opening and locking the camera up to 10 times
                Camera camera = null;
                int camereRetry = 10;
                // The post-decrement runs the body exactly 10 times. A successful open and lock
                // breaks out before the sleep.
                while (camereRetry-- > 0) {
                    try {
                        camera = CameraHelper.openCamera(cameraId);
                        if (camera != null) {
                            camera.lock();
                            break;
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    // Pauses 500 ms after every failed attempt, including the last, so a total
                    // failure takes about 5 seconds.
                    SystemClock.sleep(500);
                }
                // The listener gets whatever the last attempt left in camera, which is null if
                // that attempt's open failed.
                listener.onCameraReady(camera);
            }
        });
    }
}
