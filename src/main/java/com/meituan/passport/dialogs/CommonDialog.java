/*
 * Two-button confirmation dialog configured entirely from its argument Bundle. The arguments set
 * the message, the button texts with string-resource defaults, an optional image, an optional
 * title, a padding switch and a value that greys the continue text. Each button runs its listener
 * when one is set and then dismisses with state loss allowed. show falls back to a state-loss
 * commit if the normal show throws.
 */
package com.meituan.passport.dialogs;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.utils.DensityUtils;

public class CommonDialog extends DialogFragment {
    private String message;
    private String continueText;
    private String cancelText;
    private String title;
    /**
     * A value of 0 or -1 hides the image, and 0 is also what an absent key leaves.
     */
    private int imageRes;
    private View.OnClickListener continueListener;
    private View.OnClickListener cancelListener;
    /**
     * Set from the "Small" argument; when true, the warning background gets 50 dp of side padding
     * and 105 dp of top and bottom padding.
     */
    private boolean small = false;
    /**
     * Set from the "Expect" argument; 1 or 2 greys the continue button text, and any other value
     * keeps the layout's color.
     */
    private int expect = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PassportDialogFragment);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the message and both button texts stay null, so the views show no
        // text.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey("message")) {
                message = bundle.getString("message");
            }
            if (bundle.containsKey("continueButtonText")) {
                // Together with the else branch, the continue text falls back to the localized
                // default whenever the key is missing or maps to null; the cancel text below works
                // the same way.
                continueText = bundle.getString("continueButtonText", getString(R.string.passport_continue));
            } else {
                continueText = getString(R.string.passport_continue);
            }
            if (bundle.containsKey("cancelButtonText")) {
                cancelText = bundle.getString("cancelButtonText", getString(R.string.passport_cancel));
            } else {
                cancelText = getString(R.string.passport_cancel);
            }
            if (bundle.containsKey("imageRes")) {
                // -1 here means no image, the same as an absent key, which leaves 0.
                imageRes = bundle.getInt("imageRes", -1);
            }
            if (bundle.containsKey("title")) {
                title = bundle.getString("title", null);
            }
            // Keys are case-sensitive, "Small" and "Expect", and missing values give false and 0.
            small = bundle.getBoolean("Small", false);
            expect = bundle.getInt("Expect", 0);
        }
        if (this.small){
            view.findViewById(R.id.passport_warning_bg).setPadding(DensityUtils.dpToPx(getContext(), 50.0F),
                    DensityUtils.dpToPx(getContext(), 105.0F), DensityUtils.dpToPx(getContext(), 50.0F),
                    DensityUtils.dpToPx(getContext(), 105.0F));
        }
        TextView msg = (TextView) view.findViewById(R.id.passport_warning_message);
        msg.setText(message);
        // The simple break strategy exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            msg.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }
        TextView cancel = (TextView) view.findViewById(R.id.passport_warning_cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(this::onCancelClicked);
        TextView next = (TextView) view.findViewById(R.id.passport_warning_agree);
        if(expect==1){
            next.setTextColor(Color.parseColor("#999999"));
        }else if(expect == 2){
            next.setTextColor(Color.parseColor("#999999"));
        }
        next.setText(continueText);
        next.setOnClickListener(this::onContinueClicked);
        ImageView imageView = (ImageView) view.findViewById(R.id.passport_warning_image);
        if (imageRes == -1 || imageRes == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imageRes);
        }
        TextView titleView = (TextView) view.findViewById(R.id.passport_warning_title);
        // A null or empty title hides the title view.
        if (TextUtils.isEmpty(this.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * The listener runs first and the dialog then closes; allowing state loss means a click after
     * state saving cannot throw.
     */
    void onContinueClicked(View view) {
        if (this.continueListener != null) {
            this.continueListener.onClick(view);
        }
        dismissAllowingStateLoss();
    }

    void onCancelClicked(View view) {
        if (cancelListener != null) {
            cancelListener.onClick(view);
        }
        dismissAllowingStateLoss();
    }
}
