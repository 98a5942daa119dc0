/*
 * Shows the last guide page: a background, a title chosen by the device's language, and a start
 * button. A StartButtonClickListener holding this fragment handles clicks on the button.
 * playEntrance grows the title to full size while fading it in, then slides the button up into
 * place. hideContent shrinks the title to zero and drops the button 50 px while fading both.
 * Because of this, isScaledDown tells whether the title is hidden or still growing.
 */
package com.zallerex.mobikeapp.guideFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zallerex.mobikeapp.R;

import java.util.Locale;

public class GuideFourthFragment extends BaseGuideFragment {
    private ImageView titleImage, backgroundImage;
    private Button startButton;

    @Override
    public void playEntrance() {
        ViewCompat.animate(titleImage)
                .alpha(1.0f)
                .scaleX(1)
                .scaleY(1)
                .setDuration(500)
                .start();
        // The button starts 333 ms after the call and runs 333 ms, finishing at about 666 ms. By
        // then the 500 ms title animation has already ended.
        ViewCompat.animate(startButton)
                .alpha(1f)
                .translationY(0)
                .setStartDelay(333)
                .setDuration(333)
                .start();
    }

    @Override
    public void hideContent() {
        ViewCompat.animate(titleImage)
                .alpha(0f).scaleX(0f).scaleY(0f)
                .start();
        ViewCompat.animate(startButton)
                .alpha(0f)
                .translationY(50f)
                .start();
    }

    @Override
    public boolean isScaledDown() {
        // True while the title is hidden or mid-entrance. For example, halfway through the growth
        // scaleX is about 0.5, which is below 1.
        return titleImage.getScaleX() < 1.0f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.guide_fourth_layout, null);
        titleImage = (ImageView) contentView.findViewById(R.id.guide_title);
        backgroundImage = (ImageView) contentView.findViewById(R.id.background_img);
        startButton = (Button) contentView.findViewById(R.id.guide_start);
        // Any Chinese-language locale loads zh_guide_title_3.png. Every other language gets the
        // en_ version.
        if(Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage())) {
            Glide.with(GuideFourthFragment.this).load("file:///android_asset/guide/" + Locale.CHINA.getLanguage() + "_guide_title_3.png").into(titleImage);
        } else{
            Glide.with(GuideFourthFragment.this).load("file:///android_asset/guide/" + Locale.ENGLISH.getLanguage() + "_guide_title_3.png").into(titleImage);
        }
        Glide.with(GuideFourthFragment.this).load("file:///android_asset/guide/guide_page_3.png").into(backgroundImage);
        // The listener receives this fragment, so it can act on the hosting page.
        startButton.setOnClickListener(new StartButtonClickListener(GuideFourthFragment.this));
        return contentView;
    }
}
