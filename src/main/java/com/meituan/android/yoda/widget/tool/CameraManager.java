/*
 * A single shared instance holds the open camera and its preview from openCamera until
 * closeCamera; the page sets its IDetection and detector on it. openCamera picks a camera and
 * records its id and preview size in paraList. It then adds a preview view at the bottom of the
 * container and starts the preview. closeCamera undoes all of this and forgets the page's
 * listener.
 */
package com.meituan.android.yoda.widget.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meituan.android.facedetection.algo.FaceLivenessDet;
import com.meituan.android.yoda.model.FaceModel;
import com.meituan.android.yoda.widget.view.CameraSurfacePreview;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The face pages' camera: the front camera's preview in a page's container, the liveness
 * detector the frames are for, and the page told of a passed detection (the frames and faces
 * it took, then the recorded video when recording is on). paraList holds the camera parameters
 * of the current attempt for the page's reports.
 */
public class CameraManager {

    /** The page that hears of a detection. */
    public interface IDetection {
        void onSuccess();

        void onBitmapReady(Bitmap[] bitmaps, FaceModel[] faces);

        void onFileReady(File outputFile);
    }

    private static final CameraManager INSTANCE = new CameraManager();

    public boolean videoRecord;
    /**
     * Values go in under fixed keys, so a new openCamera overwrites the last attempt's entries
     * rather than adding to them.
     */
    public final Map<String, Object> paraList = new HashMap<>();

    private FaceLivenessDet faceLivenessDet;
    private IDetection detection;
    private Camera camera;
    private CameraSurfacePreview preview;

    private CameraManager() {
    }

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    public void setFaceLivenessDet(FaceLivenessDet det) {
        this.faceLivenessDet = det;
    }

    public void setIDetection(IDetection detection) {
        this.detection = detection;
    }

    /** Opens the front camera (else the first) and shows its preview, width x height, in the container. */
    public void openCamera(Context context, ViewGroup container, int width, int height) {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return;
        }
        // Stays 0 when no camera faces the front, so the first camera is used in that case.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
                break;
            }
        }
        camera = Camera.open(id);
        paraList.put("cameraId", id);
        paraList.put("previewWidth", width);
        paraList.put("previewHeight", height);
        preview = new CameraSurfacePreview(context);
        preview.setCamera(camera);
        // Index 0 puts the preview beneath the container's other children, so the page's own views
        // draw over it.
        container.addView(preview, 0, new FrameLayout.LayoutParams(width, height));
        // The preview starts only after the camera has been handed to the preview view.
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** Stops and lets go of the camera and takes its preview out of the container. */
    public void closeCamera(ViewGroup container) {
        if (camera != null) {
            // The preview stops before the camera is released. The field is then cleared, so a
            // second close or a later stopPreview does nothing.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (preview != null) {
            container.removeView(preview);
            preview = null;
        }
        // The listener is forgotten, so a page must call setIDetection again before its next
        // attempt.
        detection = null;
    }
}
