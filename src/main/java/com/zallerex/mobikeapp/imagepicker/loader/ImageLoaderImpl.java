/*
 * Loads a file path into an ImageView through Glide, center-cropped; the second overload also
 * fixes the decoded size to width x height.
 */
package com.zallerex.mobikeapp.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows a picture file of the device in an image view, through Glide.
 */
public class ImageLoaderImpl {

    public void displayImage(Activity activity, String path, ImageView imageView) {
        // Without override, Glide sizes the load to the view's measured size.
        Glide.with(activity).load(new File(path)).centerCrop().into(imageView);
    }

    /** Shows the picture scaled down to width x height pixels. */
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(new File(path)).override(width, height).centerCrop().into(imageView);
    }
}
