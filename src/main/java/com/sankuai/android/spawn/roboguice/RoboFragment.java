/*
 * Support Fragment that injects its members in onCreate through the RoboGuice injector found by
 * its canonical class name. It also adds helpers that treat the host activity as an
 * ActionBarActivity.
 */
package com.sankuai.android.spawn.roboguice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import roboguice.RoboGuice;

public class RoboFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoboGuice.getInjector(this.getClass().getCanonicalName()).injectMembers(this);
    }

    /**
     * Throws ClassCastException when the host is not an ActionBarActivity.
     */
    public ActionBarActivity getActionBarActivity() {
        return (ActionBarActivity) this.getActivity();
    }

    public void setProgressIndeterminate(boolean flag) {
        this.getActionBarActivity().setSupportProgressBarIndeterminateVisibility(flag);
    }
}
