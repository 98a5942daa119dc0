/*
 * Shows four onboarding fragments in a swipeable pager, with a row of dot indicators below it. On
 * each page change, the old fragment hides its content, the new one plays its entrance, and the
 * matching indicator grows while the previous one shrinks. Swiping past the last page or pressing
 * Back goes through goToMain, which records the guide version, opens the main tab screen and
 * finishes. Swiping before the first page only finishes.
 */
package com.zallerex.mobikeapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallerex.mobikeapp.guideFragment.BaseGuideFragment;
import com.zallerex.mobikeapp.guideFragment.GuideFirstFragment;
import com.zallerex.mobikeapp.guideFragment.GuideFourthFragment;
import com.zallerex.mobikeapp.guideFragment.GuideSecondFragment;
import com.zallerex.mobikeapp.guideFragment.GuideThirdFragment;
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity;
import com.zallerex.mobikeapp.util.AppInitHelper;
import com.zallerex.mobikeapp.widget.GuideViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Four-page onboarding. Swiping out at the end or pressing back records the guide version and
 * opens the main tab screen.
 */
public class GuideActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    private List<BaseGuideFragment> guideFragments;
    private ImageView[] indicators;
    /**
     * Index of the highlighted indicator; that indicator is marked by being disabled and scaled to
     * 1.3.
     */
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initFragments();
        initIndicators();
    }

    private void initFragments() {
        guideFragments = new ArrayList<>();
        BaseGuideFragment firstFragment = new GuideFirstFragment();
        BaseGuideFragment secondFragment = new GuideSecondFragment();
        BaseGuideFragment thirdFragment = new GuideThirdFragment();
        BaseGuideFragment fourthFragment = new GuideFourthFragment();
        guideFragments.add(firstFragment);
        guideFragments.add(secondFragment);
        guideFragments.add(thirdFragment);
        guideFragments.add(fourthFragment);
        GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager(), guideFragments);
        GuideViewPager pager = (GuideViewPager) findViewById(R.id.guide_viewpager);
        pager.setOnSwipeOutListener(new GuideViewPager.OnSwipeOutListener() {
            @Override
            public void onSwipeOutAtStart() {
                GuideActivity.this.finish();
            }

            @Override
            public void onSwipeOutAtEnd() {
                goToMain();
            }
        });
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        pager.setPageTransformer(true, new ZoomPageTransformer());
    }

    private void initIndicators() {
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.guide_indicator);
        // The indicator layout must hold at least as many ImageView children as there are
        // fragments, because getChildAt returns null past its last child.
        indicators = new ImageView[guideFragments.size()];
        for (int i = 0; i < guideFragments.size(); i++) {
            indicators[i] = (ImageView) viewGroup.getChildAt(i);
            indicators[i].setEnabled(true);
        }
        currentIndex = 0;
        // The first dot starts as the current one, disabled and scaled up with an overshoot.
        indicators[currentIndex].setEnabled(false);
        float scale = 1.3f;
        long duration = 250;
        ViewCompat.animate(indicators[currentIndex]).scaleX(scale).scaleY(scale).setDuration(duration).setInterpolator(new OvershootInterpolator()).start();
    }

    private void setCurrentIndicator(int i) {
        // Ignores out-of-range indices and the current one. Moving from 0 to 2 disables and grows
        // dot 2, re-enables dot 0 and shrinks it to 1.0, then stores 2.
        if (i >= 0 && i <= guideFragments.size() - 1 && currentIndex != i) {
            indicators[i].setEnabled(false);
            indicators[currentIndex].setEnabled(true);
            float scale = 1.3f;
            long duration = 250;
            ViewCompat.animate(indicators[i]).scaleX(scale).scaleY(scale).setDuration(duration).setInterpolator(new OvershootInterpolator()).start();
            ViewCompat.animate(indicators[currentIndex]).scaleX(1.0f).scaleY(1.0f).start();
            currentIndex = i;

        }
    }

    /**
     * Finishing after startActivity removes the guide from the back stack, so Back from the main
     * screen does not return here.
     */
    final void goToMain() {
        AppInitHelper.getInstance().setGuideVersion(MyApplication.appVersionCode);
        startActivity(new Intent(this, MainTabActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        goToMain();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Tracks the fragment whose content is showing, apart from the indicator index; it starts at 0
     * to match the first page.
     */
    private int currentPage = 0;

    @Override
    public void onPageSelected(int position) {
        // Hides the previous page before the new one plays its entrance. If the position equals
        // currentPage, both calls reach the same fragment.
        guideFragments.get(currentPage).hideContent();
        guideFragments.get(position).playEntrance();
        setCurrentIndicator(position);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * position is the page's offset from the centre in page widths: 0 is centred, and -1 or 1 is
     * one full page to the left or right.
     */
    class ZoomPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Scale falls with distance but never below 0.85. For position 0.1 the scale is
                // 0.9 and the alpha is 0.5 + (0.05 / 0.15) × 0.5 ≈ 0.67. From position 0.15
                // outward, the scale stays at 0.85 and the alpha at 0.5.
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
                float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;
                // Pulls the shrunken page back toward the centre. For a 1000×2000 page at scale
                // 0.9, horizontalMargin is 50 and verticalMargin is 100, so the translation is 0.
                if (position < 0) {
                    view.setTranslationX(horizontalMargin - verticalMargin / 2);
                } else {
                    view.setTranslationX(-horizontalMargin + verticalMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Holds the activity's own fragment list, not a copy, so writes made here are seen by
     * onPageSelected.
     */
    private class GuidePagerAdapter extends FragmentPagerAdapter {
        private List<BaseGuideFragment> fragments;

        public GuidePagerAdapter(FragmentManager fm, List<BaseGuideFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment the FragmentManager already holds instead of
            // calling getItem. Storing it keeps the list pointing at the attached instances.
            BaseGuideFragment fragment = (BaseGuideFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
