/*
 * Posted to a guide page's view. When it runs, it asks the fragment to play its entrance only if
 * the fragment is still attached.
 */
package com.zallerex.mobikeapp.guideFragment;

/**
 * Plays a guide page's entrance animation once its views are laid out; the first page posts it
 * after creating its view.
 */
public class PlayEntranceRunnable implements Runnable {
    private final BaseGuideFragment fragment;

    public PlayEntranceRunnable(BaseGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The page may be gone by the time the delayed post runs.
        if (fragment.isAdded()) {
            fragment.playEntrance();
        }
    }
}
