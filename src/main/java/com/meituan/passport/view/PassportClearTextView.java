/*
 * A clear icon bound to one EditText: hidden from construction, shown only while that field has
 * focus and non-empty text, and emptying the field when tapped. setControlerView does all the
 * wiring, so before it is called the icon stays hidden and has no click handler.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class PassportClearTextView extends AppCompatImageView {

    private EditText targetEditText;

    public PassportClearTextView(Context context) {
        this(context, null);
    }

    public PassportClearTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassportClearTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        hideByDefault();
    }

    private void hideByDefault() {
        this.setVisibility(GONE);
    }

    public void setControlerView(EditText targetView) {
        // setOnFocusChangeListener keeps a single listener, so this replaces any focus listener
        // the field already had. The visibility is synced once here for the field's current text
        // and focus.
        targetEditText = targetView;

        targetEditText.addTextChangedListener(textWatcher);
        targetEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                updateVisibility(targetEditText.getText(), hasFocus);
            }
        });

        updateVisibility(targetView.getText(), targetView.hasFocus());

        //clear target
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearText();
            }
        });
    }

    /**
     * Only afterTextChanged acts; it reads focus at that moment, so text set while the field is
     * unfocused keeps the icon hidden.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateVisibility(editable, targetEditText.hasFocus());
        }
    };

    /**
     * shouldShow carries the field's focus; e.g. focused with "1" shows the icon, while losing
     * focus or empty text hides it.
     */
    private void updateVisibility(Editable editable, boolean shouldShow) {
        if (TextUtils.isEmpty(editable) || !shouldShow) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
        }
    }

    /**
     * Setting empty text triggers afterTextChanged, which hides the icon.
     */
    public void clearText() {
        if (targetEditText != null) {
            targetEditText.setText("");
        }
    }
}
