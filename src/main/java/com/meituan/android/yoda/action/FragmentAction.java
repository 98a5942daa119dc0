/*
 * Adapts a BaseFragment provider for FragmentDisplayer. Each show call wraps the provider in a
 * FragmentProvider<Fragment> whose type and tag come straight from the wrapped provider and whose
 * createFragment builds a configured fragment through buildFragment, using the request codes,
 * callback and listener captured from that call. buildFragment merges the optional constructor
 * Bundle with the request codes into a per-fragment copy. Where and how the fragment is placed is
 * left to FragmentDisplayer.
 */
package com.meituan.android.yoda.action;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.fragment.BaseFragment;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.EventListener;
import com.meituan.android.yoda.interfaces.FragmentProvider;
import com.meituan.android.yoda.util.FragmentDisplayer;

/**
 * act as a wrapper to show a Fragment.
 * e.g.{@link com.meituan.android.yoda.fragment.SmsFragment}s
 * {@link com.meituan.android.yoda.fragment.VoiceFragment} and etc.
 */
class FragmentAction implements ActionHandler {

    /**
     * Source of the type, the tag and a new BaseFragment for each build.
     */
    private FragmentProvider<BaseFragment> provider;
    /**
     * May be null. Each buildFragment call copies it into the fragment's own arguments.
     */
    private Bundle arguments;

    FragmentAction(FragmentProvider<BaseFragment> provider) {
        this(provider, null);
    }

    FragmentAction(FragmentProvider<BaseFragment> provider, Bundle bundle) {
        this.provider = provider;
        this.arguments = bundle;
    }

    @Override
    public void show(int type, final String requestCode, FragmentActivity activity,
                     int container, final ActionCallback action, final EventListener<Integer> listener) {

        // Nothing is built at this point; the adapter's createFragment builds a fresh, fully
        // configured fragment each time it is called.
        FragmentDisplayer.getInstance().show(activity, container, new FragmentProvider<Fragment>() {

            @Override
            public int getType() {
                return provider.getType();
            }

            @Override
            public Fragment createFragment() {
                return buildFragment(requestCode, action, listener);
            }

            @Override
            public String getTag() {
                return provider.getTag();
            }
        });
    }

    /**
     * Same adapter as the other show, but the fragments it builds also receive pre_request_code.
     */
    @Override
    public void show(int mode, final String preRequestCode, final String requestCode,
                     FragmentActivity activity, int container, final ActionCallback action, final EventListener<Integer> listener) {
        FragmentDisplayer.getInstance().show(activity, container, new FragmentProvider<Fragment>() {
            @Override
            public int getType() {
                return provider.getType();
            }

            @Override
            public Fragment createFragment() {
                return buildFragment(preRequestCode, requestCode, action, listener);
            }

            @Override
            public String getTag() {
                return provider.getTag();
            }
        });
    }

    public Fragment buildFragment(String requestCode, ActionCallback action, EventListener<Integer> listener) {
        BaseFragment fragment = provider.createFragment();
        // Each fragment gets its own copy, so neither the caller's bundle nor an earlier fragment's
        // arguments change.
        Bundle args = arguments == null ? new Bundle() : new Bundle(arguments);
        // Written after the copy, so a request_code already in the constructor Bundle is
        // overwritten only in the copy. Example: constructor bundle {request_code=a} and a call
        // with "b" gives the fragment b, while the stored bundle still holds a.
        args.putString("request_code", requestCode);
        fragment.setArguments(args);
        fragment.actionCallback = action;
        fragment.eventListener = listener;
        return fragment;
    }

    public Fragment buildFragment(String preRequestCode, String requestCode, ActionCallback action, EventListener<Integer> listener) {
        BaseFragment fragment = provider.createFragment();
        // Copied per call, just as in the three-argument overload.
        Bundle args = arguments == null ? new Bundle() : new Bundle(arguments);
        args.putString("request_code", requestCode);
        // Both codes overwrite same-named keys from the constructor Bundle in the copy only.
        args.putString("pre_request_code", preRequestCode);
        fragment.setArguments(args);
        fragment.actionCallback = action;
        fragment.eventListener = listener;
        return fragment;
    }
}
