/*
 * A FrameLayout that inflates the gender sheet into itself and turns its three taps into listener
 * calls. It never shows or hides itself; whoever adds the view does that.
 */
package com.zallerex.mobikeapp.activity.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zallerex.mobikeapp.R;

/**
 * The profile's gender sheet: male (1), female (2) or cancel, told to the listener.
 */
public class GenderSelectDialog extends FrameLayout {

    public interface GenderSelectListener {
        void onGenderSelected(int gender);

        void onCancel();
    }

    /**
     * Null until a listener is set, so taps made before setGenderSelectListener are ignored.
     */
    private GenderSelectListener listener;

    public GenderSelectDialog(Context context) {
        super(context);
        // With attachToRoot true, the sheet's views become children of this layout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_gender_select, this, true);
        findViewById(R.id.tv_gender_boy).setOnClickListener(v -> select(1));
        findViewById(R.id.tv_gender_girl).setOnClickListener(v -> select(2));
        findViewById(R.id.tv_gender_cancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null silences all three buttons.
     */
    public void setGenderSelectListener(GenderSelectListener listener) {
        this.listener = listener;
    }

    private void select(int gender) {
        if (listener != null) {
            listener.onGenderSelected(gender);
        }
    }
}
