/*
 * Composites the frames of an animated WebP image onto a persistent canvas bitmap and returns a
 * copy of the result. loadImage parses the bytes and sets frameIndex to -1, so advanceFrame must
 * run before renderFrame can draw. status gates rendering: 0 allows it, while 2 (failed load), 4
 * (released) and 1 (no frame) make renderFrame return null. Each render clears all or part of the
 * canvas as the blend and disposal rules require, draws the frame through blendBitmap, then copies
 * the canvas into outputBitmap.
 */
package com.dianping.animated.webp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.dianping.animated.base.AnimatedImageFrameInfo;

public class WebPAnimatedDecoder {
    private static final String TAG = "a";
    protected Bitmap blendBitmap;
    protected Bitmap canvasBitmap;
    protected Canvas canvas;
    protected int frameIndex = -1;
    protected WebPImage image;
    protected int[] pixels;
    protected final Paint paint = new Paint();
    protected Bitmap outputBitmap;
    protected int status;
    protected int width = 0;
    protected int height = 0;

    /**
     * Color 0 with SRC mode makes disposeFrameRegion replace pixels with fully transparent ones
     * instead of blending over them.
     */
    public WebPAnimatedDecoder() {
        paint.setColor(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Needs a loaded image with frames, because with 0 frames the modulo throws
     * ArithmeticException; with 3 frames, -1 becomes 0 and 2 wraps to 0.
     */
    public void advanceFrame() {
        frameIndex = (frameIndex + 1) % getFrameCount();
    }

    /**
     * The index wraps modulo image.d(), so i = 5 with d() = 3 reads element 2 of image.e().
     */
    public int getFrameDuration(int i) {
        if (image == null || i < 0) {
            return 0;
        }
        return image.e()[i % image.d()];
    }

    public int getCurrentFrameDuration() {
        if (getFrameCount() <= 0 || frameIndex < 0) {
            return 0;
        }

        return getFrameDuration(frameIndex);
    }

    public int getFrameCount() {
        return image != null ? image.d() : 0;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public int getLoopCount() {
        if (image != null) {
            return image.f();
        }

        return 0;
    }

    public synchronized Bitmap renderFrame() {
        if (image.d() <= 0 || this.frameIndex < 0) {
            Log.d(TAG, "Unable to decode frame, frameCount=" + image.d() + ", framePointer=" + this.frameIndex);
            status = 1;
        }

        if (status == 1 || status == 2 || status == 4) {
            Log.d(TAG, "Unable to decode frame, status=" + status);
            return null;
        }
        status = 0;
        try {
            if (canvasBitmap == null) {
                canvasBitmap = createFrameBitmap();
                canvas = new Canvas(canvasBitmap);
            }
            if (isKeyFrame(frameIndex) || canvasBitmap == null) {
                canvas.drawColor(0, PorterDuff.Mode.SRC);
            } else {
                // The previous frame's disposal is applied only now, just before the next frame is
                // drawn over it.
                AnimatedImageFrameInfo frame = image.b(frameIndex - 1);
                if (frame.g == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND) {
                    disposeFrameRegion(canvas, frame);
                }
            }
            AnimatedImageFrameInfo frame = image.b(frameIndex);
            // Without blending, the frame's area is cleared first so its pixels replace the canvas
            // instead of compositing onto it.
            if (frame.f == AnimatedImageFrameInfo.BlendOperation.NO_BLEND) {
                disposeFrameRegion(canvas, frame);
            }
            drawFrame(frameIndex, canvas);
            // outputBitmap is reused across calls, so a returned bitmap is overwritten by the next
            // render; it is recreated only when the dimensions change.
            if (outputBitmap == null || outputBitmap.getWidth() != width || outputBitmap.getHeight() != height) {
                outputBitmap = createFrameBitmap();
            }
            if (pixels == null || pixels.length != width * height) {
                pixels = new int[width * height];
            }
            canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            outputBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return outputBitmap;
        } catch (OutOfMemoryError outofmemoryerror) {
            return null;
        }
    }

    /**
     * Nulling canvasBitmap makes the next render build a new canvas at the current width and
     * height; status 4 blocks rendering until loadImage succeeds.
     */
    public synchronized void release() {
        if (image != null) {
            try {
                image.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        status = 4;
        if (canvasBitmap != null) {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
        if (blendBitmap != null) {
            blendBitmap.recycle();
            blendBitmap = null;
        }
    }

    /**
     * Returns the new status, 0 on success or 2 when parsing throws; the old bitmaps are released
     * first either way.
     */
    public int loadImage(byte[] data) {
        try {
            release();
            image = WebPImage.a(data);
            width = image.b();
            height = image.c();
            frameIndex = -1;
        } catch (Throwable throwable) {
            status = 2;
            return 2;
        }
        status = 0;
        return 0;
    }


    /**
     * A frame counts as key when nothing from earlier frames can show through: frame 0, a
     * non-blended frame covering the whole canvas, or a frame after a full-canvas frame disposed
     * to background.
     */
    protected boolean isKeyFrame(int i) {
        if (i == 0) {
            return true;
        }
        AnimatedImageFrameInfo aframeinfo = image.b(i);
        AnimatedImageFrameInfo aframeinfo1 = image.b(i - 1);
        if (aframeinfo.f == AnimatedImageFrameInfo.BlendOperation.NO_BLEND && isFullCanvasFrame(aframeinfo)) {
            return true;
        }
        return aframeinfo1.g == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND && isFullCanvasFrame(aframeinfo1);
    }




    /**
     * Full canvas means fields b and c are 0 and d and e equal image.b() and image.c(), the values
     * loadImage stored as width and height.
     */
    protected boolean isFullCanvasFrame(AnimatedImageFrameInfo aframeinfo) {
        return aframeinfo.b == 0 && aframeinfo.c == 0 && aframeinfo.d == image.b() && aframeinfo.e == image.c();
    }



    /**
     * webpframe.a() sits in finally so it runs even when drawing throws.
     */
    protected void drawFrame(int i, Canvas canvas1) {
        WebPFrame webpframe = image.a(i);
        try {
            if (image.g()) {
                drawFrameDirect(canvas1, webpframe);
            } else {
                drawFrameWithOffset(canvas1, webpframe);
            }
        } finally {
            webpframe.a();
        }
    }

    /**
     * blendBitmap is erased before each frame so nothing from the previous frame's render remains
     * in it. It is then drawn at webpframe.d(), webpframe.e().
     */
    protected void drawFrameDirect(Canvas canvas1, WebPFrame webpframe) {
        int i = webpframe.d();
        int j = webpframe.e();
        int k = webpframe.b();
        int l = webpframe.c();
        synchronized (this) {
            if (blendBitmap == null) {
                blendBitmap = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
            }
            blendBitmap.eraseColor(0);
            webpframe.a(k, l, blendBitmap);
            canvas1.drawBitmap(blendBitmap, i, j, null);
            return;
        }
    }

    /**
     * save and restore undo the translation, so later drawing on the shared canvas is not shifted.
     */
    protected void drawFrameWithOffset(Canvas canvas1, WebPFrame webpframe) {
        int i = webpframe.d();
        int j = webpframe.e();
        int k = webpframe.b();
        int l = webpframe.c();
        synchronized (this)
        {
            if (blendBitmap == null) {
                blendBitmap = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
            }
            blendBitmap.eraseColor(0);
            webpframe.a(k, l, blendBitmap);
            canvas1.save();
            canvas1.translate(i, j);
            canvas1.drawBitmap(blendBitmap, 0.0F, 0.0F, null);
            canvas1.restore();
            return;
        }
    }

    protected void disposeFrameRegion(Canvas canvas1, AnimatedImageFrameInfo aframeinfo) {
        canvas1.drawRect(aframeinfo.b, aframeinfo.c, aframeinfo.b + aframeinfo.d, aframeinfo.c + aframeinfo.e, paint);

    }

    protected Bitmap createFrameBitmap() {
        return Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
    }
}
