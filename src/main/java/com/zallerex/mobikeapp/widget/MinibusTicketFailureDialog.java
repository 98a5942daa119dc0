/*
 * Shows a one-button message dialog built from a fixed layout. The constructor stores the title
 * flag, message and confirm listener, then calls bindViews, which passes them through the
 * CustomDialog setter chain: layout, a width value of 288, a click listener on the OK button, and
 * the title and message texts.
 */
package com.zallerex.mobikeapp.widget;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.View;

import com.zallerex.mobikeapp.model.CustomDialog;
import com.zallerex.mobikeapp.passport.R;

import java.util.Arrays;

public class MinibusTicketFailureDialog extends CustomDialog {

    private View.OnClickListener confirmListener;
    private boolean tipTitle;
    private String message;

    public MinibusTicketFailureDialog(Context context, boolean tipTitle, String message, View.OnClickListener confirmListener) {
        super(context);
        this.confirmListener = confirmListener;
        this.tipTitle = tipTitle;
        this.message = message;
        // Called last because bindViews reads all three fields, so they must already be assigned.
        bindViews();
    }

    private void bindViews() {
        setLayoutId(com.zallerex.mobikeapp.R.layout.dialog_minibus_ticket_failure)
                .setWidthRes(288)
                .addClickListeners(
                        Arrays.asList(Pair.create(com.zallerex.mobikeapp.R.id.btn_ok, confirmListener))
                )
            .setTexts(
                Arrays.asList(
                    Pair.create(R.id.tv_title, tipTitle ? "提示" : getContext().getString(com.zallerex.mobikeapp.R.string.zallerex_my_red_pocket_transfer_fail)),
                    Pair.create(com.zallerex.mobikeapp.R.id.tv_msg, message)
                )
            );
    }
}
