/*
 * Drives the back camera's preview into a SurfaceView and passes frames to a preview callback
 * supplied by the caller. Three events must all have happened before doStartPreview starts the
 * preview: a request through setPreviewCallback, an opened camera that CameraHelper delivers
 * asynchronously into onCameraReady, and a surface reported by the SurfaceHolder callbacks. Each
 * of these paths calls doStartPreview, so whichever event arrives last starts the preview. Camera
 * parameters are applied once per opened camera, and releaseCamera resets that flag along with the
 * running state. The zoom, torch and exposure helpers change parameters on the camera that is
 * already open, and CameraCallback reports open, unavailable and release events.
 */
package com.zallerex.mobikeapp.scanner;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zallerex.android.ScreenKt;
import com.zallerex.android.app.AppContext;
import com.zallerex.common.util.CameraHelper;
import com.zallerex.mobikeapp.exp.ExpFeatures;

import java.io.IOException;

import timber.log.Timber;

public class CameraPreview implements SurfaceHolder.Callback, CameraHelper.OnCameraReadyListener {

    private CameraCallback callback;

    private final Activity activity;
    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private Camera camera;

    /**
     * Set by setPreviewCallback and cleared by stopPreview. While it is false, doStartPreview does
     * nothing, so surface or camera events alone never start a preview.
     */
    private boolean previewRequested = false;
    private Camera.PreviewCallback previewCallback;

    /**
     * Set by the first doStartPreview that reaches an opened camera and cleared in releaseCamera,
     * so a newly opened camera gets its parameters applied again.
     */
    private boolean parametersApplied;

    private int cameraRotation;

    /**
     * A single frame buffer, sized in applyParameters and queued in doStartPreview for
     * setPreviewCallbackWithBuffer.
     */
    private byte[] previewBuffer;

    public static boolean enabled = false;

    /**
     * Zoom multiple applied relative to originalZoom for the mtold and mbar scan experiments.
     * originalZoom is the index read before that change and is the base for every zoomRatioToIndex
     * call.
     */
    private float zoomTarget = 1.8f;
    private int originalZoom = 0;

    /**
     * Moves notifications onto the main thread. stopPreviewInternal and releaseCamera clear every
     * post still pending on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface CameraCallback {

        void onCameraOpened(CameraPreview cameraPreview);

        void onCameraUnavailable(CameraPreview cameraPreview);

        void onCameraReleased();
    }

    /**
     * Registers this object with the view's SurfaceHolder, so surface lifecycle events arrive
     * through surfaceCreated, surfaceChanged and surfaceDestroyed. Older Android versions need the
     * push-buffers type for a camera preview surface, and newer versions set it themselves.
     */
    public CameraPreview(Activity activity, SurfaceView surfaceView, CameraCallback callback) {
        this.activity = activity;
        this.surfaceView = surfaceView;

        this.callback = callback;

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
    }

    /**
     * Returns true only when the camera is open, CameraHelper reports it as torch capable, and the
     * device declares the flash feature. Before the camera opens, it returns false.
     */
    public boolean hasFlash() {
        return camera != null && CameraHelper.supportsTorch(camera) &&
                activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * True from lockCameraAsync until the camera is delivered on the main thread, so repeated
     * doStartPreview calls do not request a second camera.
     */
    private boolean cameraOpening = false;

    /**
     * Holds a camera that CameraHelper has delivered but the main thread has not yet adopted. It
     * is guarded by this object's lock so that releaseCamera can release it if it arrives after
     * release has begun.
     */
    private Camera pendingCamera;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. doStartPreview waits for it before
     * attaching the camera to the surface.
     */
    private boolean surfaceReady = false;


    /**
     * May be called off the main thread. The camera is first recorded as pending under the lock,
     * then a main-thread post hands it to onCameraReadyOnMainThread. The identity check inside the
     * post drops a camera that releaseCamera has already released and cleared.
     */
    @Override
    public void onCameraReady(final Camera camera) {
        synchronized (this) {
            pendingCamera = camera;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (CameraPreview.this) {
                    // releaseCamera already released a camera it took over before this post.
                    if (pendingCamera != camera) return;
                    pendingCamera = null;
                }
                cameraOpening = false;
                onCameraReadyOnMainThread(camera);
            }
        });
    }

    private boolean previewRunning = false;

    public boolean isPreviewRunning() {
        return previewRunning;
    }

    public int getCameraRotation() {
        return cameraRotation;
    }

    /**
     * Applies orientation, preview size, focus mode and optional zoom, and allocates the preview
     * buffer. Any exception is only logged, and the caller still marks the parameters as applied.
     */
    private void applyParameters() {
        if (camera == null) {
            return;
        }
        try {
            int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
            cameraRotation = CameraHelper.getDisplayOrientation(orientation, Camera.CameraInfo.CAMERA_FACING_BACK);
            Timber.d("setting cameraRotation: %s", cameraRotation);
            camera.setDisplayOrientation(cameraRotation);

            Camera.Parameters parameters = camera.getParameters();

            int width = ScreenKt.getScreenWidth();
            int height = ScreenKt.getScreenHeight();
            Camera.Size previewSize;
            // When the display rotation is 90 or 270, the screen width and height are swapped
            // before matching, so sizes are compared in the camera's own orientation.
            if (cameraRotation == 0 || cameraRotation == 180) {
                previewSize = CameraHelper.chooseBestPreviewSize(camera, width, height);
            }
            else {
                previewSize = CameraHelper.chooseBestPreviewSize(camera, height, width);
            }

            parameters.setPreviewSize(previewSize.width, previewSize.height);
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            else {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            int previewFormat = ImageFormat.NV21;
            // NV21 uses 12 bits per pixel, so a 1280x720 preview needs 1280 * 720 * 12 / 8 =
            // 1,382,400 bytes.
            int bufSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(previewFormat) / 8;
            previewBuffer = new byte[bufSize];

            if (ExpFeatures.Companion.getScanExp().equals("mtold") || ExpFeatures.Companion.getScanExp().equals("mbar")) {
                // The zoom index in effect before this change is kept as the base that
                // zoomRatioToIndex multiplies, here by zoomTarget 1.8.
                originalZoom = parameters.getZoom();
                parameters.setZoom(zoomRatioToIndex(zoomTarget));
            }

            camera.setParameters(parameters);
        }
        catch (Exception e) {
            Timber.e(e, "setting camera parameter failed");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Timber.d("surfaceCreated: %s", Thread.currentThread().getName());
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        Timber.d("surfaceChanged: %s", Thread.currentThread().getName());

        if (holder.getSurface() == null) {
            return;
        }

        // Runtime errors from the camera are reported instead of being thrown back into the
        // surface callback.
        try {
            doStartPreview();
        }
        catch (RuntimeException e) {
            AppContext.getInstance().reportException(e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Timber.d("surfaceDestroyed: %s", Thread.currentThread().getName());
        surfaceReady = false;
        stopPreviewInternal();
    }

    /**
     * The given frame callback is attached once and then cleared by doStartPreview.
     */
    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
        // This sets the request flag that doStartPreview checks first; updatePreviewCallback only
        // swaps the callback.
        previewRequested = true;

        try {
            doStartPreview();
        }
        catch (RuntimeException e) {
            AppContext.getInstance().reportException(e);
        }
    }

    /**
     * Must only be called with an opened camera. Adds current to the present zoom index, capped at
     * a third of the maximum. With maxZoom 30 the cap is 10: at zoom 4, current 3 gives 7, while
     * current 8 gives 12, which exceeds the cap, so 10 is set.
     */
    public void setZoomLevel(int current) {
        Camera.Parameters parameters = camera.getParameters();
        int maxZoom = parameters.getMaxZoom();
        int currentZoom = parameters.getZoom();
        int target = maxZoom / 3;

        if (parameters.isZoomSupported()) {
            if (current < target && current + currentZoom <= target) {
                parameters.setZoom(current + currentZoom);
            }
            else {
                parameters.setZoom(target);
            }

            camera.setParameters(parameters);
        }
    }

    /**
     * Replaces the callback without touching previewRequested, so after stopPreview it stores the
     * callback but starts nothing.
     */
    public void updatePreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;

        try {
            doStartPreview();
        }
        catch (RuntimeException e) {
            AppContext.getInstance().reportException(e);
        }
    }

    /**
     * Each caller re-enters here, and the method advances as far as the current state allows. A
     * missing request, camera or surface each returns early, and the missing event calls back in
     * later. Without camera permission, onCameraUnavailable is posted rather than called directly.
     */
    private void doStartPreview() throws RuntimeException {
        if (!previewRequested) {
            return;
        }

        if (camera == null) {
            if (cameraOpening) {
                return;
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager
                    .PERMISSION_DENIED) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCameraUnavailable(CameraPreview.this);
                        }
                    }
                });
                Timber.d("use has no camera permission");
                return;
            }

            // The camera arrives later through onCameraReady, and cameraOpening blocks duplicate
            // requests until then.
            CameraHelper.lockCameraAsync(Camera.CameraInfo.CAMERA_FACING_BACK, this);
            cameraOpening = true;
            Timber.d("doStartPreview: camera is not opened, waiting onCameraOpened()");
            return;
        }
        if (!surfaceReady) {
            Timber.d("doStartPreview: surface is not created, waiting surface callback()");
            return;
        }

        if (!parametersApplied) {
            applyParameters();
            parametersApplied = true;
        }

        try {
            // startPreview and onCameraOpened happen once per running preview. Later calls only
            // swap in a new frame callback.
            if (!previewRunning) {
                camera.setPreviewDisplay(surfaceView.getHolder());

                camera.startPreview();

                Timber.d("doStartPreview: startPreview()");

                if (callback != null) {
                    callback.onCameraOpened(this);
                }

                previewRunning = true;
            }
            // With a single queued buffer, the callback gets further frames only if that buffer is
            // queued again. Clearing previewCallback keeps later calls from registering the same
            // callback a second time.
            if (previewCallback != null) {
                camera.setPreviewCallbackWithBuffer(previewCallback);
                camera.addCallbackBuffer(previewBuffer);

                previewCallback = null;
            }
        }
        catch (IOException e) {
            // A failed setPreviewDisplay leaves the preview stopped and is reported to the
            // callback as an unavailable camera.
            new Throwable("doStartPreview failed when startPreview", e).printStackTrace();

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCameraUnavailable(CameraPreview.this);
                    }
                }
            });
        }
    }

    /**
     * Clears the request so that surface and camera events no longer restart the preview. The
     * camera itself stays open until releaseCamera.
     */
    public void stopPreview() {

        Timber.d("stopPreview: ");

        previewRequested = false;

        if (camera != null) {
            try {
                stopPreviewInternal();
            }
            catch (Exception e) {
                Timber.e(e, "failed to doStopPreview");
            }
        }
    }

    private void stopPreviewInternal() {

        Timber.d("doStopPreview: ");

        if (camera != null && previewRunning) {
            // Drops all queued main-thread posts, including pending unavailable notifications and
            // camera deliveries; a camera whose delivery is dropped stays in pendingCamera for
            // releaseCamera.
            mainHandler.removeCallbacksAndMessages(null);
            try {
                camera.cancelAutoFocus();
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
            }
            catch (Exception e) {
                Timber.d("e---------->$e");
            }
            // The flags are reset even when the camera calls throw, so the next doStartPreview
            // restarts the preview. A frame callback must then be set again.
            previewRunning = false;
            previewCallback = null;
        }
    }

    /**
     * A null camera means opening failed and is reported as unavailable. Otherwise the camera is
     * adopted and the preview start is retried.
     */
    public synchronized void onCameraReadyOnMainThread(Camera camera) {
        Timber.d("onCameraReady: ");

        if (camera != null) {
            this.camera = camera;
            try {
                doStartPreview();
            }
            catch (RuntimeException e) {
                AppContext.getInstance().reportException(e);
            }
        }
        else if (callback != null) {
            Timber.d("onCameraReady: callback.onCameraUnavailable");
            callback.onCameraUnavailable(this);
        }
    }

    /**
     * Releases both a camera still waiting in a main-thread post and the adopted one, and resets
     * the flags so the next camera is opened and configured from scratch. previewRequested is left
     * unchanged.
     */
    public synchronized void releaseCamera() {
        Timber.d("releaseCamera: ");
        mainHandler.removeCallbacksAndMessages(null);

        if (pendingCamera != null) {
            try {
                pendingCamera.release();
            }
            catch (Exception e) {
                Timber.e(e, "failed to releaseCamera");
            }
            pendingCamera = null;
            cameraOpening = false;
        }

        if (camera != null) {
            try {
                camera.release();
                camera = null;
                parametersApplied = false;
                previewRunning = false;
                callback.onCameraReleased();
            }
            catch (Exception e) {
                Timber.e(e, "failed to releaseCamera");
            }
        }
    }

    /**
     * Returns true when no preview is requested, and false when the camera, surface or flash is
     * missing. Otherwise it returns true after the attempt, even if setting the flash mode threw.
     * The preview is restarted after each parameter change.
     */
    public boolean toggleTorch(boolean on) {
        if (!previewRequested) {
            return true;
        }

        if (camera == null || !surfaceReady || !hasFlash()) {
            return false;
        }

        try {
            if (on) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            }
            else {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.startPreview();
            }
        }
        catch (Exception e) {
        }

        return true;
    }

    /**
     * Zoom ratios are in hundredths. The ratio at originalZoom is multiplied by target, and the
     * first index whose ratio is at least that value is returned; if none reaches it, originalZoom
     * is returned. With ratios 100, 120, 150, 200 and originalZoom 0, target 1.8 gives 180 and so
     * index 3.
     */
    int zoomRatioToIndex(float target) {
        Camera.Parameters parameters = camera.getParameters();
        int targetRatio = (int) (parameters.getZoomRatios().get(originalZoom) * target);
        int idx = originalZoom;
        int minAbs = Integer.MAX_VALUE;
        for (int i = 0; i < parameters.getZoomRatios().size(); i++) {
            int diff = targetRatio - parameters.getZoomRatios().get(i);
            if (Math.abs(diff) < minAbs && parameters.getZoomRatios().get(i) >= targetRatio) {
                minAbs = diff;
                idx = i;
            }
        }
        return idx;
    }

    /**
     * Must only be called with an opened camera. Sets 1.2 times the zoom ratio at originalZoom,
     * then locks exposure unless the scan experiment is wx.
     */
    public void applyScanZoom() {
        Camera.Parameters parameters = camera.getParameters();
        //扫码
        parameters.setZoom(zoomRatioToIndex(1.2f));
        camera.setParameters(parameters);

        if (!ExpFeatures.Companion.getScanExp().equals("wx")) {
            lockExposure();
        }
    }

    /**
     * Applies the auto exposure lock with the lowest exposure compensation. It then reads the
     * parameters back and turns the lock off again in a second setParameters call, leaving the
     * compensation at its minimum.
     */
    public void lockExposure() {
        //固定画面亮度（锁定曝光）
        Camera.Parameters parameters = camera.getParameters();
        parameters.setAutoExposureLock(true);
        parameters.setExposureCompensation(parameters.getMinExposureCompensation());
        camera.setParameters(parameters);

        Camera.Parameters parameters1 = camera.getParameters();
        parameters1.setAutoExposureLock(false);
        camera.setParameters(parameters1);
    }

}
