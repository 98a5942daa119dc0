/*
 * Fragment that forwards each lifecycle, state and result callback to a KnbPageHolder delegate, so
 * a page host can live inside a Fragment. The delegate is made in onCreate by createDelegate,
 * which subclasses can override to supply another holder; every later callback uses it, so
 * createDelegate must not return null. onCreate, onStart, onResume, onPause, onStop and onDestroy
 * call super first, then the delegate.
 */
package com.dianping.titans.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.meituan.android.knb.KnbPageHolder;
import com.sankuai.meituan.android.knb.PageFactory;

/**
 * JSHost 如果需要放在Fragment里显示时可以继承本类
 */
public class TitansBaseFragment extends Fragment {
    protected KnbPageHolder delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createDelegate();
        // getArguments is null when the fragment was made without a bundle; the delegate receives
        // it as is.
        delegate.onCreate(getActivity(), getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes entirely from the delegate, which must already exist from onCreate.
        return delegate.createView(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restoring runs once the activity exists, with savedInstanceState null on a fresh start.
        delegate.restoreState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.saveState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected KnbPageHolder createDelegate() {
        // Default holder built with argument 0; override to supply another.
        return PageFactory.createDefault(0);
    }
}
