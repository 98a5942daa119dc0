/*
 * Shows the third guide page with a background and a title chosen by the device's language, both
 * loaded through Glide. playEntrance fades the title in and returns it to its resting position.
 * hideContent fades it out and raises it 66 px, so the entrance slides it down. No entrance is
 * scheduled here; a caller must invoke playEntrance.
 */
package com.zallerex.mobikeapp.guideFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zallerex.mobikeapp.R;

import java.util.Locale;

public class GuideThirdFragment extends BaseGuideFragment {
    private ImageView titleImage, backgroundImage;

    @Override
    public void playEntrance() {
        ViewCompat.animate(titleImage)
                .alpha(1.0f)
                .translationY(0)
                .setDuration(500)
                .start();
    }

    @Override
    public void hideContent() {
        ViewCompat.animate(titleImage).alpha(0.0f).translationY(-66f).start();
    }

    @Override
    public boolean isScaledDown() {
        // The animations touch only alpha and translationY, so this reflects the title's scale as
        // set elsewhere.
        return titleImage.getScaleX() < 1.0f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.guide_third_layout, null);
        titleImage = (ImageView) contentView.findViewById(R.id.guide_title);
        backgroundImage = (ImageView) contentView.findViewById(R.id.background_img);
        // Chinese-language locales load zh_guide_title_2.png. Every other language loads the en_
        // asset.
        if (Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage())) {
            Glide.with(GuideThirdFragment.this).load("file:///android_asset/guide/" + Locale.CHINA.getLanguage() + "_guide_title_2.png").into(titleImage);
        } else {
            Glide.with(GuideThirdFragment.this).load("file:///android_asset/guide/" + Locale.ENGLISH.getLanguage() + "_guide_title_2.png").into(titleImage);
        }
        Glide.with(GuideThirdFragment.this).load("file:///android_asset/guide/guide_page_2.png").into(backgroundImage);
        return contentView;
    }
}
