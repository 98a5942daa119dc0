/*
 * Prepares image files and bitmaps. encodeImageToBase64 first reads only the file's bounds and
 * picks a power-of-two sample size from its width. It then decodes the image, turns it upright
 * from its EXIF orientation, JPEG-compresses it with falling quality toward a kilobyte limit and
 * Base64-encodes the bytes. transform draws a bitmap with only the chosen corners rounded.
 * compressBitmap and transform both recycle the bitmap they are given, so callers must not use it
 * afterward.
 */
package com.zallerex.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Maps the EXIF orientation tag to clockwise degrees. Only the three pure rotations count, so
     * mirrored orientations, a missing tag and an unreadable file all give 0.
     */
    public static int getRotationDegrees(String photoPath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(photoPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static Bitmap decodeRotatedBitmap(String photoPath, BitmapFactory.Options options) {
        int degree = getRotationDegrees(photoPath);
        // The image is decoded as stored, with the caller's options such as inSampleSize, and
        // rotated only afterwards.
        Bitmap photoBitmap = BitmapFactory.decodeFile(photoPath, options);
        if (degree == 0) {
            return photoBitmap;
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // Rotating by 90 or 270 swaps width and height, and the filter flag smooths the
            // resampled pixels.
            return Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
        }
    }

    public static String encodeImageToBase64(String path, float reqWidth, int padding, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and allocates no pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false;
        // The sample size comes from the stored width, before any EXIF rotation is applied.
        options.inSampleSize = calculateInSampleSize(options.outWidth, reqWidth, padding);

        Bitmap bitmap = decodeRotatedBitmap(path, options);
        byte[] buffer = compressBitmap(bitmap, size);

        return toBase64(buffer);
    }

    private static byte[] compressBitmap(Bitmap bitmap, int size) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encoding starts at JPEG quality 50, and the size is compared in whole kilobytes.
        int quality = 50;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);

        byte[] temp = stream.toByteArray();

        int length = temp.length;
        // Quality drops by 10 per pass, so there are at most five re-encodes (40, 30, 20, 10, 0).
        // After quality 0 the result is returned even if it is still above size. Example: with
        // size 100, a 102,900-byte result gives 102900 / 1024 = 100 and stops the loop.
        while ((length / 1024) > size && quality > 0) {
            // reset discards the previous attempt, so only the latest encoding is kept.
            stream.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            temp = stream.toByteArray();
            length = temp.length;
        }

        // The bitmap passed in is recycled here, so encodeImageToBase64's decoded bitmap is
        // unusable after compression.
        bitmap.recycle();
        return temp;
    }

    private static String toBase64(byte[] buffer) {
        // Base64.DEFAULT pads the output and inserts line breaks into long output.
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    private static int calculateInSampleSize(int imgWidth, float reqWidth, int padding) {
        // An odd width is rounded up to even before it is halved.
        if (imgWidth % 2 == 1) {
            imgWidth = imgWidth + 1;
        }

        int inSampleSize = 1;
        // An image no wider than reqWidth decodes at full size, with sample size 1.
        if (imgWidth > reqWidth) {
            int halfWidth = imgWidth / 2;

            // Doubles the sample size while half the width divided by reqWidth still exceeds it.
            // Example: width 4000 and reqWidth 720 give halfWidth 2000 and 2000/720 ≈ 2.78. The
            // size goes from 1 to 2 to 4 and stops, so the image decodes about 1000 pixels wide.
            while ((halfWidth / reqWidth) > inSampleSize) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns a copy of source with the chosen corners rounded to radius pixels; the source is
     * recycled, as an image transformation must do.
     */
    public static Bitmap transform(Bitmap source, int radius, boolean topLeft, boolean topRight,
                                   boolean bottomLeft, boolean bottomRight) {
        int width = source.getWidth();
        int height = source.getHeight();
        // ARGB_8888 keeps an alpha channel, so the cut-away corners stay transparent.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Because result has the source's size, the CLAMP shader paints source pixels at the same
        // coordinates, so any shape drawn with this paint shows the matching part of the image.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // All four corners are rounded first, using the same radius on both axes.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // corners that stay square are drawn over the rounding
        if (!topLeft) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (!topRight) {
            canvas.drawRect(width - radius, 0, width, radius, paint);
        }
        if (!bottomLeft) {
            canvas.drawRect(0, height - radius, radius, height, paint);
        }
        if (!bottomRight) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }
        source.recycle();
        return result;
    }
}
