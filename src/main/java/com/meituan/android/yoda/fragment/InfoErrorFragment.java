/*
 * Shows an error page whose text comes from a static message shared by all instances, with a
 * choose-other-type control below it.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.R;

public final class InfoErrorFragment extends BaseFragment {

    private TextView messageView;

    /**
     * Static, so setMessage can run before any instance exists, and every instance reads the same
     * value.
     */
    private static String message;

    @Override
    int getType() {
        return Integer.MAX_VALUE - 5;
    }

    @Override
    String getPageId() {
        return getClass().getName();
    }

    @Override
    void release() {

    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only top-level fragments are retained, since the platform does not allow retaining
        // nested ones.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_infoerror, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View root) {
        messageView = (TextView) root.findViewById(R.id.yoda_error_textView1);
        messageView.setText(message);

        bindChooseOtherType(root, R.id.yoda_error_choose_other_type, "b_eidl1in8", null);
    }

    public static void setMessage(String msg) {
        InfoErrorFragment.message = msg;
    }

    @Override
    protected void onShown(boolean showKeyboard) {
        // Reapplies the message each time the page is shown, picking up a setMessage call made
        // after the view was created.
        messageView.setText(message);
    }

}
