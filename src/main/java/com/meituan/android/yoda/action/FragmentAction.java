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

    private FragmentProvider<BaseFragment> provider;
    /**
     * May be null. It is created lazily and then reused and changed by every buildFragment call.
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

        // The fragment is built only when FragmentDisplayer calls createFragment. The mode or type
        // argument is not passed on: placement is up to the displayer.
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

    @Override
    public void show(int mode, final String preRequestCode, final String requestCode,
                     FragmentActivity activity, int container, final ActionCallback action, final EventListener<Integer> listener) {
        // The mode parameter is ignored here as well. Type and tag come from the wrapped provider.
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
        // A bundle created here is kept in the field, so later builds write into the same object.
        if (arguments == null) {
            arguments = new Bundle();
        }
        // This writes into a bundle that may belong to the caller or to an earlier fragment from
        // this action, so every fragment built here shares one arguments object.
        arguments.putString("request_code", requestCode);
        fragment.setArguments(arguments);
        fragment.actionCallback = action;
        fragment.eventListener = listener;
        return fragment;
    }

    public Fragment buildFragment(String preRequestCode, String requestCode, ActionCallback action, EventListener<Integer> listener) {
        BaseFragment fragment = provider.createFragment();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString("request_code", requestCode);
        // The key "pre_request_code" is only ever added. After a build with both codes, a later
        // single-code build still carries the old pre code in the shared bundle.
        arguments.putString("pre_request_code", preRequestCode);
        fragment.setArguments(arguments);
        fragment.actionCallback = action;
        fragment.eventListener = listener;
        return fragment;
    }
}
