/*
 * Builds a cinema share image. The loaded picture is shown sharp in one ImageView and, shrunk to
 * an eighth and blurred, as the background in another. Film and showing fields are filled around
 * them before the layout is snapshotted. Two checks must both pass: at least two of four film
 * groups and at least two of three showing groups need text, otherwise the plain picture is
 * returned.
 */
package com.sankuai.android.share.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.android.share.R;
import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.util.AppShareIdProvider;
import com.sankuai.android.share.util.BitmapBlurHelper;
import com.sankuai.android.share.util.DisplayUtils;
import com.squareup.picasso.Picasso;

/**
 * 影院 精选模版 分享图片生成
 */
public class MovieTemplate extends BaseTemplate {

    private ImageView posterImage;
    private ImageView backImage;
    private TextView filmName, scoreHeat, player, playTime, duration, type, movieName, languageType, address;
    private View rootView;

    public MovieTemplate(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.share_movie_template_layout, null);
        posterImage = (ImageView) rootView.findViewById(R.id.movie_image);
        backImage = (ImageView) rootView.findViewById(R.id.movie_back);
        filmName = (TextView) rootView.findViewById(R.id.film_name);
        scoreHeat = (TextView) rootView.findViewById(R.id.movie_score_heat);
        player = (TextView) rootView.findViewById(R.id.movie_player);
        duration = (TextView) rootView.findViewById(R.id.movie_duration);
        type = (TextView) rootView.findViewById(R.id.film_type);
        movieName = (TextView) rootView.findViewById(R.id.movie_name);
        playTime = (TextView) rootView.findViewById(R.id.movie_play_time);
        languageType = (TextView) rootView.findViewById(R.id.movie_language_type);
        address = (TextView) rootView.findViewById(R.id.movie_address);
    }


    @Override
    public void loadImage(MiniProgramBaseBean shareData, final RenderCallback callback) {
        // The target calls back into this instance's showContent once Picasso delivers the bitmap.
        Picasso.with(context).load(DisplayUtils.getDisplayUrl(shareData.imageUrl))
                .into(new BaseTemplate.ImageTarget(shareData, callback));
    }

    /**
     * 有数据的情况下才绘制
     *
     * @param shareData
     */
    @Override
    protected void showContent(MiniProgramBaseBean shareData, Bitmap imgBitmap, RenderCallback callback) {

        // true means either group check failed, so the loaded bitmap is returned untouched as the
        // share image.
        if (isContentSufficient(shareData)) {
            if (callback != null) {
                callback.onSuccess(imgBitmap);
            }
            return;
        }

        posterImage.setImageBitmap(imgBitmap);
        // The blur works on a new, smaller copy drawn from imgBitmap, so the sharp poster keeps
        // the original.
        backImage.setImageBitmap(blurBitmap(imgBitmap));

        AppShareIdProvider.setText(filmName, shareData.filmName);
        AppShareIdProvider.setText(scoreHeat, shareData.movieScoreOrHeat);
        AppShareIdProvider.setText(playTime, shareData.moviePlayTime);
        AppShareIdProvider.setText(player, shareData.moviePlayer);
        AppShareIdProvider.setText(duration, shareData.movieDuration);
        AppShareIdProvider.setText(type, shareData.filmType);
        AppShareIdProvider.setText(movieName, shareData.movieName);
        AppShareIdProvider.setText(languageType, shareData.movieLanguageType);
        AppShareIdProvider.setText(address, shareData.addressName);

        if (callback != null) {
            callback.onSuccess(captureView(rootView));
        }
    }

    private boolean isContentSufficient(MiniProgramBaseBean shareData) {
        int firstCount = 0;
        // The film groups are title, score or heat, player, and duration or type. Each group adds
        // at most one.
        if (!TextUtils.isEmpty(shareData.filmName)) {
            firstCount = 1;
        }
        if (!TextUtils.isEmpty(shareData.movieScoreOrHeat)) {
            ++firstCount;
        }
        if (!TextUtils.isEmpty(shareData.moviePlayer)) {
            ++firstCount;
        }
        if (!TextUtils.isEmpty(shareData.movieDuration) || !TextUtils.isEmpty(shareData.filmType)) {
            ++firstCount;
        }
        // The film check runs first. For example, only filmName set gives 1 and returns true
        // without examining the showing fields.
        if (firstCount < 2) {
            return true;
        }

        int secondCount = 0;
        // The showing groups are movieName, play time or language, and address. They are counted
        // the same way as the film groups.
        if (!TextUtils.isEmpty(shareData.movieName)) {
            secondCount = 1;
        }

        if (!TextUtils.isEmpty(shareData.moviePlayTime) || !TextUtils.isEmpty(shareData.movieLanguageType)) {
            ++secondCount;
        }

        if (!TextUtils.isEmpty(shareData.addressName)) {
            ++secondCount;
        }

        // Example: movieName "M" and addressName "A" give 2, so this check passes; with both
        // checks passed, the composed card is drawn.
        if (secondCount < 2) {
            return true;
        }

        return false;
    }

    private Bitmap blurBitmap(Bitmap bitmap) {

        // 降低图片大小提高模糊效率和更改显示效果
        float scaleSize = 0.125f;
        // Integer division by 8 matches scaleSize 0.125. Each side of the image must be at least 8
        // px, since a 0 size makes createBitmap throw.
        int width = bitmap.getWidth() / 8;
        int height = bitmap.getHeight() / 8;
        Bitmap smallPic = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(smallPic);
        // Scaling the canvas maps the full bitmap onto the small one, e.g. 800x600 into 100x75.
        // The filter flag smooths the downsampling.
        canvas.scale(scaleSize, scaleSize);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);

        // RenderScript is tried from API 18. An RSRuntimeException falls back to
        // blurWithoutRenderScript on the same small bitmap with the same arguments.
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                return BitmapBlurHelper.blurWithRenderScript(context, smallPic, 20);
            } catch (RSRuntimeException e) {
                return BitmapBlurHelper.blurWithoutRenderScript(smallPic, 20, true);
            }
        } else
            return BitmapBlurHelper.blurWithoutRenderScript(smallPic, 20, true);
    }
}
