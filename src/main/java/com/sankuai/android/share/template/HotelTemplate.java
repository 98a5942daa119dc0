/*
 * Builds a hotel share image by placing the loaded picture and the hotel fields into an inflated
 * layout and snapshotting it. The leading decimal number of the score is enlarged with a span, and
 * a missing score hides its view. The content is checked against three groups: descriptive fields
 * (score, description, level), area, and location (address, landmark). Fewer than two filled
 * groups returns the plain loaded image instead.
 */
package com.sankuai.android.share.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.android.share.R;
import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.util.AppShareIdProvider;
import com.sankuai.android.share.util.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 酒店 精选模版 分享图片生成
 */
public class HotelTemplate extends BaseTemplate {

    private ImageView imageBack;
    private TextView score, description, level, address, landMark, area;
    private View rootView;

    public HotelTemplate(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.share_hotel_template_layout, null);
        imageBack = (ImageView) rootView.findViewById(R.id.img_back);
        score = (TextView) rootView.findViewById(R.id.hotel_score);
        description = (TextView) rootView.findViewById(R.id.hotel_desc);
        level = (TextView) rootView.findViewById(R.id.hotel_level);
        area = (TextView) rootView.findViewById(R.id.hotel_area);
        address = (TextView) rootView.findViewById(R.id.hotel_address);
        landMark = (TextView) rootView.findViewById(R.id.hotel_land_market);
    }

    @Override
    public void loadImage(MiniProgramBaseBean shareData, final RenderCallback callback) {
        Picasso.with(context).load(DisplayUtils.getDisplayUrl(shareData.imageUrl))
                .into(new ImageTarget(shareData, callback));
    }


    /**
     * 有数据的情况下才绘制
     *
     * @param shareData
     */
    @Override
    protected void showContent(MiniProgramBaseBean shareData, Bitmap imgBitmap, RenderCallback callback) {
        // true means fewer than two groups have text, in which case the loaded bitmap is returned
        // untouched as the share image.
        if (isContentSufficient(shareData)) {
            if (callback != null) {
                callback.onSuccess(imgBitmap);
            }
            return;
        }
        imageBack.setImageBitmap(imgBitmap);

        if (!TextUtils.isEmpty(shareData.hotelScore)) {
            SpannableString spannableScore = new SpannableString(shareData.hotelScore);
            // Needs digits followed by a dot at the very start: "4.8/5" matches "4.8", and "4."
            // also matches. A score such as "5/5" has no dot and stays unstyled.
            Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)");
            Matcher matcher = pattern.matcher(shareData.hotelScore);
            // The true flag makes 15 a dp size rather than pixels.
            AbsoluteSizeSpan bigSpan = new AbsoluteSizeSpan(15, true);
            // Because of the ^ anchor, find can succeed at most once, so the span is applied at
            // most once.
            while (matcher.find()) {
                spannableScore.setSpan(bigSpan, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            score.setText(spannableScore);
        } else {
            // GONE removes the view from layout, so it takes no space in the snapshot. Nothing
            // here sets it visible again for a later bean.
            score.setVisibility(View.GONE);
        }
        AppShareIdProvider.setText(description, shareData.hotelDescription);
        level.setText(shareData.hotelLevel);
        AppShareIdProvider.setText(address, shareData.addressName);
        AppShareIdProvider.setText(landMark, shareData.landMarkName);
        AppShareIdProvider.setText(area, shareData.hotelArea);

        if (callback != null) {
            callback.onSuccess(captureView(rootView));
        }

    }

    private boolean isContentSufficient(MiniProgramBaseBean shareData) {
        int count = 0;
        // The three descriptive fields count together as one group, so score plus level alone
        // still gives only 1.
        if (!TextUtils.isEmpty(shareData.hotelScore)
                || !TextUtils.isEmpty(shareData.hotelDescription)
                || !TextUtils.isEmpty(shareData.hotelLevel)) {
            count = 1;
        }
        if (!TextUtils.isEmpty(shareData.hotelArea)) {
            ++count;
        }
        if (!TextUtils.isEmpty(shareData.addressName) || !TextUtils.isEmpty(shareData.landMarkName)) {
            ++count;
        }
        // Example: score "4.8" and area "A" give 2, so the card is drawn. Address and landmark
        // alone give 1, so the plain image is used.
        if (count < 2) {
            return true;
        }
        return false;
    }

}
