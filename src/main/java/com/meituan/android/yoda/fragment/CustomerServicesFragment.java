/*
 * Message page shown when the flow has no type left that the user can pass. It fills a shared
 * message layout with the customer-service text and button label. The button reports a cancel to
 * the listener, and a link still offers choosing another type.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.KeyboardUtils;
import com.meituan.android.yoda.widget.view.BaseButton;

/**
 * 联系客服: no verification type is left that the user can pass here; the page tells them to
 * contact customer service and its button ends the verification.
 */
public final class CustomerServicesFragment extends BaseFragment {

    private BaseButton closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.yoda_message_text)).setText(R.string.yoda_customer_services_tips);
        closeButton = (BaseButton) view.findViewById(R.id.yoda_message_button);
        closeButton.setText(R.string.yoda_customer_services_close);
        setupView(closeButton, "b_customer_services_close");
        closeButton.setOnClickListener(v -> {
            if (actionCallback != null) {
                // The cancel goes straight to the listener without a server request; nothing
                // happens while actionCallback is null.
                actionCallback.onCancel(requestCode);
            }
        });
        bindChooseOtherType(view, R.id.yoda_message_choose_other_type, "b_eidl1in8", null);
    }

    @Override
    protected void onShown(boolean showKeyboard) {
        // The page takes no input: a keyboard left open by the page before closes.
        KeyboardUtils.hideKeyboard(getView());
    }

    @Override
    void release() {
        if (closeButton != null) {
            // Only the close button's listener is cleared; the other-type link keeps its own.
            closeButton.setOnClickListener(null);
        }
    }

    @Override
    int getType() {
        return 2147483646;
    }

    @Override
    String getPageId() {
        return "c_customer_services";
    }

    @Override
    protected int getMode() {
        return 0;
    }
}
