/*
 * Base fragment for detail screens that keeps its MocarDetailActivity host between attach and
 * detach and caches child views by id until its view is destroyed.
 */
package com.zallerex.mobikeapp.mocar.ui.detail.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zallerex.mobikeapp.mocar.ui.MocarDetailActivity;

import java.util.HashMap;

public class DetailBaseFragment extends Fragment {

    private MocarDetailActivity activity;
    private HashMap viewCache;

    public final MocarDetailActivity getDetailActivity() {
        return this.activity;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept only when it is a MocarDetailActivity, so getDetailActivity returns
        // null under any other host, before attach and after onDetach.
        if (context instanceof MocarDetailActivity) {
            this.activity = (MocarDetailActivity) context;
        }

    }

    public void onDetach() {
        super.onDetach();
        this.activity = (MocarDetailActivity) null;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A miss searches the root view again, including a null lookup stored earlier; with no
        // root view yet, null is returned and nothing is cached.
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);

            this.viewCache.put(id, view);
        }

        return (T) view;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            viewCache.clear();
        }

    }

    public boolean isBackHandled() {
        return false;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy, so they are dropped before a new
        // view is created.
        this.clearViewCache();
    }
}
