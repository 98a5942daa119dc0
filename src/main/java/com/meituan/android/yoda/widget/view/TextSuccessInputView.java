package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The masked input of a name: the typed part between the known prefix and suffix, marked once it
 * is complete.
 */
public class TextSuccessInputView extends TextInputView {

    public TextSuccessInputView(Context context) {
        super(context);
    }

    public TextSuccessInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
