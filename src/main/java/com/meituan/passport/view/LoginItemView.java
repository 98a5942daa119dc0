/*
 * A login entry that shows one image and one text label, both taken from the LoginItemView XML
 * attributes and applied to the inflated passport_item_login layout.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.R;

public class LoginItemView extends LinearLayout {
    private ImageView imageView;
    private String textContent;
    private Drawable imageDrawable;
    private TextView descView;

    public LoginItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LoginItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        readAttributes(context, attributeSet);
        initViews();
    }

    /**
     * Attributes are read before inflation so initViews can apply them; absent attributes leave
     * the text and drawable null. The TypedArray is recycled in finally even if a lookup throws.
     */
    private void readAttributes(final Context context, final AttributeSet attributeSet) {
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.LoginItemView);
            textContent = typedArray.getString(R.styleable.LoginItemView_textContent);
            imageDrawable = typedArray.getDrawable(R.styleable.LoginItemView_imageSrc);
        } finally {
            if (null != typedArray) {
                typedArray.recycle();
            }
        }
    }

    private void initViews() {
        // Inflating with attach set to true adds the layout under this view, and the lookups
        // search its children.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.passport_item_login, this, true);
        imageView = (ImageView) view.findViewById(R.id.image);
        descView = (TextView) view.findViewById(R.id.desc);
        descView.setText(textContent);
        imageView.setImageDrawable(imageDrawable);
    }
}
