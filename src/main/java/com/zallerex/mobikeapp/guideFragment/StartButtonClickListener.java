/*
 * Forwards the start button's click to the hosting activity's back handling, so the guide ends
 * through one path. Nothing happens while the fragment has no activity.
 */
package com.zallerex.mobikeapp.guideFragment;

import android.app.Activity;
import android.view.View;

/**
 * The last guide page's start button: it ends the guide as the guide's back key does, which
 * records the guide version and opens the main screen.
 */
public class StartButtonClickListener implements View.OnClickListener {
    private final BaseGuideFragment fragment;

    public StartButtonClickListener(BaseGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
