/*
 * One shared instance serves every screen, as it keeps no state of its own. show first drops an
 * activity that is gone or going. It then looks at the fragment now in the container. The same tag
 * means nothing happens, no fragment means an add and any other fragment means a replace, both
 * done through a FragmentSwitcher made for that manager and container.
 */
package com.meituan.android.yoda.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meituan.android.yoda.interfaces.FragmentProvider;

/**
 * Shows the verification pages of a screen in its container: the first page is added, each
 * later one replaces the page before it, which the back key (or popFragment) brings back. A
 * page already showing under its tag is not made again.
 */
public final class FragmentDisplayer {

    private static final FragmentDisplayer INSTANCE = new FragmentDisplayer();

    private FragmentDisplayer() {
    }

    public static FragmentDisplayer getInstance() {
        return INSTANCE;
    }

    public void show(FragmentActivity activity, int container, FragmentProvider<Fragment> provider) {
        if (KeyboardUtils.isActivityInvalid(activity)) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment current = manager.findFragmentById(container);
        // Only the tags are compared, so asking again for the page that is showing does nothing
        // and never calls createFragment.
        if (current != null && provider.getTag().equals(current.getTag())) {
            return;
        }
        FragmentSwitcher switcher = new FragmentSwitcher(manager, container);
        if (current == null) {
            switcher.addFragment(provider.createFragment(), provider.getTag());
        } else {
            switcher.replaceFragment(provider.createFragment(), provider.getTag());
        }
    }

    /** Goes back to the page before; false when there was none. */
    public boolean popFragment(FragmentActivity activity) {
        // Without an activity there is nothing to go back to, so the result is false.
        return activity != null && new FragmentSwitcher(activity.getSupportFragmentManager(), 0).popFragment();
    }
}
