/*
 * Dialog with a top text, a middle PassportButton and a bottom text, whose strings come from the
 * arguments under txtTop, txtMiddle and txtBottom. Callers attach an optional listener to each
 * element. The middle and bottom elements run their listener and then dismiss, the top one only
 * runs its listener, and a tap on the outer layout dismisses. show falls back to a state-loss
 * commit when the normal show throws.
 */
package com.meituan.passport.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.clickaction.ClickAction;
import com.meituan.passport.view.PassportButton;

public class SingleButtonDialog extends DialogFragment {
    private String topText;
    private CharSequence bottomText;
    private String middleText;

    private View.OnClickListener topClickListener;
    private View.OnClickListener middleClickListener;
    private View.OnClickListener bottomClickListener;

    public void setTopClickListener(View.OnClickListener listener) {
        this.topClickListener = listener;
    }

    public void setMiddleClickListener(View.OnClickListener listener) {
        this.middleClickListener = listener;
    }

    public void setBottomClickListener(View.OnClickListener listener) {
        this.bottomClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it is called in onCreate
        // with the PassportDialogFragment theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PassportDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_single_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Values are cast as stored: txtTop and txtMiddle must be Strings and txtBottom may be any
        // CharSequence, so styled text works; any other type throws ClassCastException. A missing
        // key leaves its field null and its view empty.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey("txtTop")) {
                topText = (String) bundle.get("txtTop");
            }
            if (bundle.containsKey("txtBottom")) {
                bottomText = (CharSequence) bundle.get("txtBottom");
            }
            if (bundle.containsKey("txtMiddle")) {
                middleText = (String) bundle.get("txtMiddle");
            }
        }

        TextView txtTop = (TextView) view.findViewById(R.id.txt_single_button_dialog_top);
        PassportButton btnMiddle = (PassportButton) view.findViewById(R.id.btn_single_button_dialog_middle);
        TextView txtBottom = (TextView) view.findViewById(R.id.txt_bottom_single_button_dialog_bottom);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.ly_single_button_dialog);
        LinearLayout dialogSpace = (LinearLayout) view.findViewById(R.id.ly_single_button_dialog_space);

        txtTop.setText(topText);
        btnMiddle.setText(middleText);
        txtBottom.setText(bottomText);

        // A tap that lands on the outer layout, rather than on a child that takes clicks, closes
        // the dialog.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        // The empty listener makes the inner area clickable, so taps on it are consumed there
        // instead of reaching the outer layout and dismissing.
        dialogSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        txtTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topClickListener != null) {
                    topClickListener.onClick(view);
                }
            }
        });

        btnMiddle.setClickAction(new ClickAction() {
            @Override
            public void onClick(View view) {
                if (middleClickListener != null) {
                    middleClickListener.onClick(view);
                }
                // Dismissal follows the listener call and happens even when no listener was set.
                dismissAllowingStateLoss();
            }
        });

        txtBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomClickListener != null) {
                    bottomClickListener.onClick(view);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // super.show commits with commit(), which throws IllegalStateException once the host has
        // saved its state; the fallback adds the fragment with commitAllowingStateLoss so it still
        // appears.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }
}
