/*
 * Base for templates that turn share data into a share bitmap. The constructor inflates views
 * through initViews. loadImage fetches an image with Picasso into an ImageTarget, which hands the
 * bitmap to showContent, and showContent reports through RenderCallback. captureView renders the
 * off-screen layout into a bitmap. Results are dropped when the context is a finishing Activity or
 * is not an Activity at all.
 */
package com.sankuai.android.share.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * 分享图片生成模版基类
 */
public abstract class BaseTemplate {

    protected Context context;

    public interface RenderCallback {

        void onSuccess(Bitmap bitmap);

        void onFailure();
    }

    BaseTemplate(Context context) {

        this.context = context;
        // initViews runs inside the superclass constructor, before subclass field initializers
        // run. Subclass view fields must therefore have no initializers, or those would overwrite
        // what initViews assigned.
        initViews();
    }

    protected abstract void initViews();

    public abstract void loadImage(MiniProgramBaseBean shareData, final RenderCallback callback);

    protected abstract void showContent(MiniProgramBaseBean shareData, Bitmap imgBitmap, final RenderCallback callback);

    Bitmap captureView(View view) {

        view.setDrawingCacheEnabled(true); //重绘后的处理
        // UNSPECIFIED specs let the unattached view size itself to its content, and that size
        // becomes the width and height of the bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // ARGB_4444 uses two bytes per pixel, half of ARGB_8888.
        Bitmap bitmapGenerate = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas bigCanvas = new Canvas(bitmapGenerate);
        view.draw(bigCanvas);
        return bitmapGenerate;
    }

    /**
     * Non-static inner class, so it uses the enclosing template's context and calls that
     * template's showContent.
     */
    class ImageTarget implements Target {

        private MiniProgramBaseBean bean;
        private RenderCallback callback;

        public ImageTarget(MiniProgramBaseBean shareData, RenderCallback callback) {
            this.bean = shareData;
            this.callback = callback;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {

                showContent(bean, bitmap, callback);
            }
        }

        @Override
        public void b(Drawable errorDrawable) {
            // Reports failure through callback under the same Activity check. Unlike the
            // null-checked calls in the subclasses' showContent, callback must be non-null here.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                callback.onFailure();
            }
        }

        @Override
        public void a(Drawable placeHolderDrawable) {

        }
    }

}
