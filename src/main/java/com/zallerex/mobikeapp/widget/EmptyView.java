/*
 * Builds the empty-list view from the empty_view_content layout inflated into itself, and lets
 * callers set its image, text and second line by resource id. Each setter changes only its own
 * child, and none of them undoes an earlier call.
 */
package com.zallerex.mobikeapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

/**
 * What a list shows when it has no items: an image, a text and an optional second line.
 */
public class EmptyView extends LinearLayout {
    private ImageView imageView;
    private TextView textView;
    private TextView subTextView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Attaching to this view makes the layout's views its children, which is why the three
        // lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.empty_view_content, this, true);
        imageView = (ImageView) findViewById(R.id.empty_img);
        textView = (TextView) findViewById(R.id.empty_txt);
        subTextView = (TextView) findViewById(R.id.empty_sub_txt);
    }

    /**
     * 图片; 0 keeps the current image.
     */
    public void setEmptyImg(int resId) {
        if (resId == 0) {
            return;
        }
        imageView.setImageResource(resId);
    }

    /**
     * 文本提示; 0 keeps the current text.
     */
    public void setEmptyText(int resId) {
        if (resId == 0) {
            return;
        }
        textView.setText(resId);
    }

    /**
     * The second line, hidden until it is set; 0 keeps the current one.
     */
    public void setEmptySubText(int resId) {
        if (resId == 0) {
            return;
        }
        subTextView.setText(resId);
        // Nothing here hides the second line again, so once shown it stays visible even if later
        // calls pass 0.
        subTextView.setVisibility(View.VISIBLE);
    }
}
