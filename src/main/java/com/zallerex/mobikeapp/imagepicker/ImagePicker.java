/*
 * Holds the picker settings in one shared singleton. Callers set the loader, mode, camera, crop
 * and output values through getInstance(), and ImageGridActivity reads them back from the same
 * instance. takePicture builds a timestamped JPEG path under the app's external pictures folder,
 * remembers it in capturedImagePath and hands a FileProvider URI to the camera app. After the
 * camera's result comes back, the caller reads that path and may pass it to addToGallery. Settings
 * stay until they are changed, so each caller must set every value it relies on.
 */
package com.zallerex.mobikeapp.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.zallerex.mobikeapp.imagepicker.loader.ImageLoaderImpl;
import com.zallerex.mobikeapp.imagepicker.view.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's picture picker: its settings for the picking screen (ImageGridActivity), and taking a
 * photo with the camera app into a file of its own.
 */
public class ImagePicker {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static ImagePicker instance;

    /**
     * Null until setImageLoader is called; until then the grid shows empty cells instead of
     * pictures.
     */
    private ImageLoaderImpl imageLoader;
    private boolean multiMode = true;
    private boolean showCamera = true;
    private boolean crop = true;
    private boolean saveRectangle = false;
    private boolean openCameraDirectly = false;
    private String capturedImagePath;
    // The crop's shape, its output size and its frame size, in pixels (the avatar's circle).
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private int outPutX;
    private int outPutY;
    private int focusWidth;
    private int focusHeight;

    /**
     * synchronized, so two threads calling it for the first time at once still share one instance.
     */
    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public ImageLoaderImpl getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoaderImpl imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isSaveRectangle() {
        return saveRectangle;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public boolean isOpenCameraDirectly() {
        return openCameraDirectly;
    }

    public void setOpenCameraDirectly(boolean openCameraDirectly) {
        this.openCameraDirectly = openCameraDirectly;
    }

    /** The file of the last photo taken, or null before one was asked for. */
    public String getCapturedImagePath() {
        return capturedImagePath;
    }

    /**
     * Asks the camera app for a photo into a new file of the app's pictures folder; the activity
     * gets requestCode back. False when no camera app is there or no file can be made.
     */
    public boolean takePicture(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app handles ACTION_IMAGE_CAPTURE. Starting the
        // intent would then throw, so the method returns false first.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir can return null when external storage is unavailable. The folder is
        // created if it is missing, and a failed mkdirs also returns false.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return false;
        }
        // Locale.US keeps the digits ASCII whatever the device locale, so names always follow the
        // pattern IMG_yyyyMMdd_HHmmss.jpg.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        // The path is stored before the camera starts because the camera's result carries no path
        // back. It stays set even if the photo is cancelled.
        capturedImagePath = file.getAbsolutePath();
        // The authority is the package name plus .imagepicker.provider and has to match a
        // FileProvider declared with that authority; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".imagepicker.provider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write to and read the content URI without storage
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /** Lets the gallery know of a new picture file; nothing for an empty path. */
    public static void addToGallery(Context context, String path) {
        // Files that no longer exist are skipped as well, so the scanner is only given existing
        // files.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        // The application context outlives the caller, so the scan can finish after an activity
        // closes. The null MIME types let the scanner infer the type, and no completion callback
        // is used.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
