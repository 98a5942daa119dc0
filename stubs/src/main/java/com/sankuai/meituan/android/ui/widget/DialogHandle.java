// Stand-in for the group's UI widget library: a short message shown over a view or a screen.
package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class DialogHandle {
    private final Context context;
    private final CharSequence text;
    private final int duration;
    private int color;
    private int backgroundColor;
    private float cornerRadius;
    private View icon;
    private Toast toast;

    public DialogHandle(View view, CharSequence text, int duration) {
        this(view.getContext(), text, duration);
    }

    public DialogHandle(Activity activity, CharSequence text, int duration) {
        this((Context) activity, text, duration);
    }

    private DialogHandle(Context context, CharSequence text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public DialogHandle setColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    public DialogHandle setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public DialogHandle setCornerRadius(float radius) {
        this.cornerRadius = radius;
        return this;
    }

    public DialogHandle setIcon(View icon) {
        this.icon = icon;
        return this;
    }

    public CharSequence getText() {
        return text;
    }

    public void show() {
        toast = Toast.makeText(context, text, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
    }

    public void dismiss() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
