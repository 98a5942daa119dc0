/*
 * Shows a dialog-type verification fragment from one provider. Each show call flushes the
 * activity's pending fragment transactions, removes whatever fragment is found under the
 * provider's tag, then builds a new BaseDialogFragment through buildFragment and commits it under
 * that same tag, so a later show can find and remove it in turn. buildFragment puts the request
 * codes into the fragment's arguments Bundle and sets the callback and listener fields directly on
 * the instance.
 */
package com.meituan.android.yoda.action;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.fragment.BaseDialogFragment;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.EventListener;
import com.meituan.android.yoda.interfaces.FragmentProvider;

/**
 * a wrapper to handler show dialog logic
 */
final class DialogAction implements ActionHandler {

    /**
     * Supplies a new dialog fragment for each buildFragment call, and the one tag used both to
     * look up the old instance and to commit the new one.
     */
    private FragmentProvider<BaseDialogFragment> creator;

    DialogAction(FragmentProvider<BaseDialogFragment> creator) {
        this.creator = creator;
    }

    /**
     * Build the dialog fragment and add it through {@link FragmentActivity#getSupportFragmentManager()}.
     *
     * @param mode 2 replaces the container's content, any other value adds the dialog
     * @param activity host Activity
     * @param container id of ViewGroup
     * @param callback {@link ActionCallback} handed to the dialog fragment
     */
    @Override
    public void show(int mode, String requestCode, FragmentActivity activity, int container, final ActionCallback callback, EventListener<Integer> listener) {
        try {
            // Runs queued transactions first so that a fragment added by an earlier, still pending
            // commit is visible to findFragmentByTag and gets removed.
            activity.getSupportFragmentManager().executePendingTransactions();
            final Fragment oldFg = activity.getSupportFragmentManager().findFragmentByTag(getTag());
            if (oldFg != null) {
                // remove an instance already shown under the same tag
                activity.getSupportFragmentManager().beginTransaction().remove(oldFg).commitAllowingStateLoss();
            }
        } catch (Throwable t) {
            // A failure while flushing or removing is only printed; the new dialog is still built
            // and committed below.
            t.printStackTrace();
        }

        Fragment fragment = buildFragment(requestCode, callback, null);
        if (fragment == null) {
            return;
        }

        if (mode == 2) {
            activity.getSupportFragmentManager().beginTransaction().replace(container, fragment, getTag()).commitAllowingStateLoss();
        } else {
            // No container id is given here, so the container parameter matters only for mode 2.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, getTag()).commitAllowingStateLoss();
        }
    }

    /**
     * Same remove-then-commit sequence as the other show, but the fragment's arguments also carry
     * the previous request code under pre_request_code.
     */
    @Override
    public void show(int mode, String preRequestCode, String requestCode, FragmentActivity activity, int container, ActionCallback callback, EventListener<Integer> listener) {
        try {
            activity.getSupportFragmentManager().executePendingTransactions();
            final Fragment oldFg = activity.getSupportFragmentManager().findFragmentByTag(getTag());
            if (oldFg != null) {
                // remove an instance already shown under the same tag
                activity.getSupportFragmentManager().beginTransaction().remove(oldFg).commitAllowingStateLoss();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        Fragment fragment = buildFragment(preRequestCode, requestCode, callback, null);
        if (fragment == null) {
            return;
        }

        if (mode == 2) {
            activity.getSupportFragmentManager().beginTransaction().replace(container, fragment, getTag()).commitAllowingStateLoss();
        } else {
            activity.getSupportFragmentManager().beginTransaction().add(fragment, getTag()).commitAllowingStateLoss();
        }
    }

    /**
     * Each call gets a new instance from the creator and a fresh Bundle holding only request_code;
     * callback and listener are plain fields, so they are not part of the fragment's arguments.
     */
    public Fragment buildFragment(String requestCode, ActionCallback action, EventListener<Integer> listener) {
        BaseDialogFragment fragment = creator.createFragment();
        Bundle b = new Bundle();
        b.putString("request_code", requestCode);
        fragment.setArguments(b);
        fragment.actionCallback = action;
        fragment.eventListener = listener;
        return fragment;
    }

    public Fragment buildFragment(String preRequestCode, String requestCode, ActionCallback action, EventListener<Integer> listener) {
        BaseDialogFragment fragment = creator.createFragment();
        Bundle b = new Bundle();
        b.putString("request_code", requestCode);
        // Same keys as the other overload plus pre_request_code; a null code is stored as a null
        // entry.
        b.putString("pre_request_code", preRequestCode);
        fragment.setArguments(b);
        fragment.actionCallback = action;
        fragment.eventListener = listener;
        return fragment;
    }

    /**
     * Delegates to the creator so that lookup, removal and commit all use one tag.
     */
    public String getTag() {
        return creator.getTag();
    }
}
