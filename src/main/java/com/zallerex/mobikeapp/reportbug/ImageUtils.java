/*
 * Provides bitmap helpers for the screenshot editor: shrinking an image to fit a box while keeping
 * its aspect ratio, rendering a view into a bitmap, and producing a pixelated copy. mosaic walks
 * the image in square blocks and hands each one to fillBlock. fillBlock averages the block from
 * the source pixel array and writes that color into a separate output array, so each average reads
 * only untouched pixels.
 */
package com.zallerex.mobikeapp.reportbug;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

public class ImageUtils {

    /**
     * Uses the smaller of the two scale factors so both sides fit. Example: a 1000x2000 bitmap
     * into a 500x600 box gives factors 0.5 and 0.3, so 0.3 wins and the result is 300x600.
     */
    public static Bitmap scaleToFit(Bitmap oldBitmap, int targetWidth, int targetHeight) {
        int width = oldBitmap.getWidth();
        int height = oldBitmap.getHeight();
        float scaleWidth = (float) targetWidth / width;
        float scaleHeight = (float) targetHeight / height;
        int newWidth , newHeight;
        if(scaleWidth > scaleHeight){
            //target 比例偏小
            newWidth = (int)(width * scaleHeight);
            newHeight = (int)(height * scaleHeight);
        }else{
            //padding at y
            newHeight = (int)(height * scaleWidth);
            newWidth = (int)(width * scaleWidth);
        }
        return Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight,true);
    }


    public static Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }

    public static Bitmap mosaic(Bitmap source, int size) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);

        int mWidthBitmap = source.getWidth();
        int mHeightBitmap = source.getHeight();

        // Rounding up covers a partial last block: a 45x30 image with size 20 gives 3 columns and
        // 2 rows, and the right-hand blocks are only 5 pixels wide.
        int blockRows = (int) Math.ceil(mHeightBitmap / (float) size);
        int blockColumns = (int) Math.ceil(mWidthBitmap / (float) size);

        int pixel[] = new int[mWidthBitmap * mHeightBitmap];
        int newPixel[] = new int[mWidthBitmap * mHeightBitmap];
        source.getPixels(pixel, 0, mWidthBitmap, 0, 0, mWidthBitmap,
                mHeightBitmap);

        int xx;
        int yy;
        int maxX = mWidthBitmap - 1;
        int maxY = mHeightBitmap - 1;

        for (int i = 0; i < blockRows; i++) {
            for (int ii = 0; ii < blockColumns; ii++) {
                xx = ii * size;
                yy = i * size;
                fillBlock(mWidthBitmap, xx, yy, maxX, maxY, size, pixel, newPixel);
            }
        }

        bitmap.setPixels(newPixel, 0, mWidthBitmap, 0, 0, mWidthBitmap,
                mHeightBitmap);
        return bitmap;
    }

    // Fills one block with the average color of its source pixels.
    private static void fillBlock(int w, int sx, int sy, int mx, int my, int size, int[] pixels, int[] tmps) {
        int color = 0;

        // Clamping to the last pixel keeps edge blocks inside the image, and the divisor below
        // counts only the pixels actually summed, e.g. 5x10 = 50 for the block at (40, 20) in a
        // 45x30 image.
        int ex = Math.min(sx + size - 1, mx);
        int ey = Math.min(sy + size - 1, my);

        int r = 0;
        int g = 0;
        int b = 0;

        int index = 0;
        for (int y = sy; y <= ey; y++) {
            index = y * w;
            for (int x = sx; x <= ex; x++) {
                color = pixels[index + x];
                r += Color.red(color);
                g += Color.green(color);
                b += Color.blue(color);
            }
        }
        index = (ex - sx + 1) * (ey - sy + 1);
        r = r / index;
        g = g / index;
        b = b / index;
        // Color.rgb makes the block fully opaque, so source alpha is not carried over.
        color = Color.rgb(r, g, b);

        for (int i = sy; i <= ey; i++) {
            index = i * w;
            for (int ii = sx; ii <= ex; ii++) {
                tmps[index + ii] = color;
            }
        }
    }
}
