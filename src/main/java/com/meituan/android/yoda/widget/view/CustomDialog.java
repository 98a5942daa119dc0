/*
 * The dialog class only sizes and hosts a view; Builder owns the content. Each Builder.show
 * inflates yoda_common_dialog_layout afresh and fills the title visibility, message and buttons
 * from the Builder's fields. It then wraps the layout in a new CustomDialog of at least 200 x 100
 * dp, which getDialog, isShowing and dismiss then refer to.
 */
package com.meituan.android.yoda.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.meituan.android.yoda.R;

/**
 * A dialog over a given view, at least the given size (dp); its Builder makes the SDK's
 * message dialog (title, message and up to two buttons) from yoda_common_dialog_layout.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Activity activity, int width, int height, View layout, int style) {
        super(activity, style);
        setContentView(layout);
        // Sizes arrive in dp and become pixels by the screen density: 200 dp at density 3 is a
        // minimum width of 600 px.
        float density = activity.getResources().getDisplayMetrics().density;
        layout.setMinimumWidth((int) (width * density));
        layout.setMinimumHeight((int) (height * density));
        Window window = getWindow();
        if (window != null) {
            // Wrap-content lets the window follow the layout, which is at least the minimum size
            // set above.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The message dialog; each show() shows it with what was set since it was made. */
    public static class Builder {

        private final Activity activity;
        /**
         * Null until the first show; after each show it holds the newest dialog.
         */
        private CustomDialog dialog;
        private String message;
        /**
         * Text sizes go to TextView.setTextSize, which reads them as sp.
         */
        private float messageSize;
        private int titleVisibility = View.VISIBLE;
        private String positiveText;
        private int positiveSize;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private int negativeSize;
        private View.OnClickListener negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(String message, float size) {
            this.message = message;
            this.messageSize = size;
            return this;
        }

        public Builder setTitleVisibility(int visibility) {
            this.titleVisibility = visibility;
            return this;
        }

        public Builder setPositiveButton(String text, int size, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveSize = size;
            this.positiveListener = listener;
            return this;
        }

        public Builder hidePositiveButton() {
            // A null text is what makes bindButton hide the button; the stored size stays as it
            // was and is unused while hidden.
            this.positiveText = null;
            this.positiveListener = null;
            return this;
        }

        public Builder setNegativeButton(String text, int size, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeSize = size;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog getDialog() {
            return dialog;
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public void show() {
            View layout = View.inflate(activity, R.layout.yoda_common_dialog_layout, null);
            layout.findViewById(R.id.title).setVisibility(titleVisibility);
            TextView messageView = (TextView) layout.findViewById(R.id.message);
            messageView.setText(message);
            messageView.setTextSize(messageSize);
            bindButton((TextView) layout.findViewById(R.id.confirm), positiveText, positiveSize, positiveListener);
            bindButton((TextView) layout.findViewById(R.id.cancel), negativeText, negativeSize, negativeListener);
            // The style and the 200 x 100 dp minimum size are the same for every message dialog.
            dialog = new CustomDialog(activity, 200, 100, layout, R.style.dialog);
            // A touch outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        private static void bindButton(TextView button, String text, int size, View.OnClickListener listener) {
            // With no text the button is set GONE, taking no space in the layout, and it gets no
            // listener.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setTextSize(size);
            button.setOnClickListener(listener);
        }
    }
}
