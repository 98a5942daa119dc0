/*
 * Placeholder for empty content: an image above a line of text, both set from resource IDs. A tap
 * anywhere on the view is passed on to an optional listener.
 */
package com.zallerex.mobikeapp.minibus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

public class EmptyView extends LinearLayout implements View.OnClickListener{
    private ImageView imageView;
    private TextView textView;
    private OnClickListener clickListener;

    public EmptyView(Context context) {
        this(context,null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attach set to true adds the layout's views as children, so the lookups
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.mini_bus_empty_layout,this,true);
        imageView = (ImageView)findViewById(R.id.empty_img);
        textView = (TextView)findViewById(R.id.empty_txt);
        setOrientation(VERTICAL);
        setOnClickListener(this);
    }

    /**
     * 图片
     * @param resId
     */
    public void setImgRes(int resId){
        // A resource ID of 0 is ignored and the current image stays; setTxtRes treats text the
        // same way.
        if (resId == 0){
            return;
        }
        imageView.setImageResource(resId);
    }

    /**
     * 文本提示
     * @param resId
     */
    public void setTxtRes(int resId){
        if (resId == 0){
            return;
        }
        textView.setText(resId);
    }

    public void setListener(OnClickListener listener){
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null){
            // The listener receives this EmptyView itself, since it is the only view registered
            // with this click handler.
            clickListener.onClick(v);
        }
    }
}
