/*
 * Runs fragment transactions against one container view. add places a fragment with no back-stack
 * entry. replace swaps in a fragment with slide animations and records a back-stack entry.
 * popFragment undoes the latest recorded replace.
 */
package com.meituan.android.yoda.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.meituan.android.yoda.R;

public class FragmentSwitcher {

    private FragmentManager fragmentManager;
    private int containerId;

    public FragmentSwitcher(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void addFragment(Fragment fragment, String fragmentTag) {
        if (fragmentManager != null) {
            // Committed with state loss allowed, so it does not throw after the host saved its
            // state, but the change can be lost on restore.
            fragmentManager.beginTransaction().add(containerId, fragment, fragmentTag).commitAllowingStateLoss();
        }
    }

    public void replaceFragment(Fragment fragment, String fragmentTag) {
        if (fragmentManager != null)
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.fragment_right_enter_anim, R.anim.fragment_left_exit_anim, R.anim.fragment_left_enter_anim, R.anim.fragment_right_exit_anim).replace(containerId, fragment, fragmentTag).addToBackStack(null).commitAllowingStateLoss();
    }

    public boolean popFragment() {
        if (fragmentManager != null) {
            // Only replace pushes entries, so a fragment put in by addFragment is never popped
            // here; false means nothing was popped.
            if (fragmentManager.getBackStackEntryCount() == 0) {
                return false;
            } else {
                // popBackStack is asynchronous, so the visible fragment changes on a later frame,
                // not before this returns.
                fragmentManager.popBackStack();
                return true;
            }
        }
        return false;
    }
}
