/*
 * Dialog assembled from chained setters: a layout id or a view given through bindContentView,
 * click listeners and texts keyed by view id, and a width or height. onCreate reads all of these
 * settings. It inflates or takes the content view, binds the listeners and texts, then sizes the
 * window, so the setters must be called before the dialog is first created.
 */
package com.zallerex.mobikeapp.model;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallerex.android.ScreenKt;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CustomDialog extends AppCompatDialog {

    int layoutId;
    private int widthRes = 0;
    private int heightRes;

    private List<Pair<Integer, View.OnClickListener>> clickListeners = new ArrayList<>();
    private List<Pair<Integer, CharSequence>> textList;
    protected View contentView;
    private int widthOffset;

    protected CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CustomDialog(Context context) {
        this(context, R.style.BaseDialogStyle);
    }

    public CustomDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public CustomDialog setWidthRes(int widthRes) {
        this.widthRes = widthRes;
        return this;
    }

    public CustomDialog addClickListeners(List<Pair<Integer, View.OnClickListener>> clickListeners) {
        // Appends rather than replaces, so repeated calls accumulate listeners.
        this.clickListeners.addAll(clickListeners);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing these flags lets the dialog window take focus and bring up the soft keyboard
        // for input fields in the layout.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // A nonzero layoutId wins over a view passed to bindContentView, which the inflated layout
        // replaces.
        if (layoutId != 0) {
            contentView = View.inflate(getContext(), layoutId, null);

        }

        // With neither a layout id nor a bound view, the dialog is dismissed and creation fails
        // with IllegalArgumentException.
        if (contentView == null) {
            super.dismiss();
            throw new IllegalArgumentException("lost contentView ");
        }

        if (clickListeners != null) {
            bindClickListeners(contentView);
        }


        if (textList != null) {
            for (Pair<Integer, CharSequence> pairs : textList) {
                final TextView viewById = contentView.findViewById(pairs.first);
                if (viewById != null) {
                    viewById.setText(pairs.second);
                }
            }
        }


        setContentView(contentView);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // widthRes is given in dp and takes priority. widthOffset, already stored in pixels,
        // applies only when widthRes is 0: an offset of 32 px on a 1080 px screen gives a 1048 px
        // window. With both at zero, the theme's width is kept.
        if (widthRes != 0) {
            attributes.width = ScreenKt.dpToPx(widthRes);
        } else if (widthOffset != 0) {
            attributes.width = ScreenKt.getScreenWidth() - widthOffset;

        }
        if (heightRes != 0) {
            attributes.height = ScreenKt.dpToPx(heightRes);
        }
        getWindow().setAttributes(attributes);
    }

    private void bindClickListeners(View contentView) {
        if (contentView != null) {
            // Every listener id must exist in the content view, because the found view is used
            // without a null check; when an id repeats, the later listener replaces the earlier
            // one.
            for (Pair<Integer, View.OnClickListener> listener : clickListeners) {
                final View view = contentView.findViewById(listener.first);
                view.setOnClickListener(listener.second);
            }
        }
    }


    public CustomDialog setTexts(List<Pair<Integer, CharSequence>> textList) {
        this.textList = textList;
        return this;
    }


    public void setWidthOffset(int widthOffset) {
        this.widthOffset = ScreenKt.dpToPx(widthOffset);
    }

    protected void bindContentView(View view) {
        contentView = view;
    }
}
