/*
 * Shows the first guide page. It loads a full-screen background and a title image chosen by the
 * device's language from app assets through Glide. playEntrance fades the title in and returns it
 * to its resting position. hideContent fades it out and lifts it 59 px, so a later playEntrance
 * slides it back down.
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
import com.zallerex.mobikeapp.util.Logger;

import java.util.Locale;

public class GuideFirstFragment extends BaseGuideFragment {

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
        Logger.log("resetAnimation");
        ViewCompat.animate(titleImage).alpha(0.0f).translationY(-59.0f).start();
    }

    @Override
    public boolean isScaledDown() {
        // Neither animation here changes scale, so this reports whatever scale the title already
        // has.
        return titleImage.getScaleX() < 1.0f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the root view's layout_ attributes from the XML are not applied
        // against the container.
        View contentView = inflater.inflate(R.layout.guide_frist_layout, null);
        titleImage = (ImageView) contentView.findViewById(R.id.guide_title);
        backgroundImage = (ImageView) contentView.findViewById(R.id.background_img);
        // Any Chinese-language locale, whatever its region, loads zh_guide_title_0.png. Every
        // other language falls back to the en_ asset.
        if (Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage())) {
            Glide.with(GuideFirstFragment.this).load("file:///android_asset/guide/" + Locale.CHINA.getLanguage() + "_guide_title_0.png").into(titleImage);
        } else {
            Glide.with(GuideFirstFragment.this).load("file:///android_asset/guide/" + Locale.ENGLISH.getLanguage() + "_guide_title_0.png").into(titleImage);
        }
        Glide.with(GuideFirstFragment.this).load("file:///android_asset/guide/guide_page_0.png").into(backgroundImage);
        // Queues a PlayEntranceRunnable holding this fragment on the title view, 250 ms after the
        // view is created. The queued runnable is the only thing in this page that schedules an
        // entrance.
        titleImage.postDelayed(new PlayEntranceRunnable(GuideFirstFragment.this), 250);
        return contentView;
    }
}
