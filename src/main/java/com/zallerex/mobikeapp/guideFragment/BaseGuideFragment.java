/*
 * Contract every guide page implements: play an entrance, hide content, and report the title's
 * scale.
 */
package com.zallerex.mobikeapp.guideFragment;

import android.support.v4.app.Fragment;

public abstract class BaseGuideFragment extends Fragment {
    public abstract void playEntrance();
    public abstract boolean isScaledDown();
    public abstract void hideContent();
}
