/*
 * Card view that inflates a layout with a title, body text, image and action label, colors the
 * texts from styled attributes, and can append a layout named in XML to its inner linear
 * container. Callers attach listeners and call bindData, which fills the texts, loads the image
 * with Picasso behind a placeholder and hides the action label when there is no action title.
 */
package com.zallerex.mobikeapp.ui.operationdialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.squareup.picasso.Picasso;

public class HintCardView extends RelativeLayout {

  private TextView titleView;
  private TextView contentView;
  private ImageView contentImageView;
  private TextView checkDetailView;

  public HintCardView(Context context) {
    this(context, null);
  }

  public HintCardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HintCardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context, attrs);
  }

  /**
   * Width budget for the action label, in units where an ASCII char costs 1 and any other char
   * costs 2.
   */
  final int maxLength = 16;

  // Limits the text width: ASCII chars count 1, others count 2.
  InputFilter lengthFilter = new InputFilter() {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
        int dstart, int dend) {
      int keep = 0;
      int i = 0;
      // Measures the whole current text, including any span being replaced, and stops once the
      // budget is passed.
      while (keep <= maxLength && i < dest.length()) {
        if (dest.charAt(i) < 128) {
          keep++;
        } else {
          keep = keep + 2;
        }
        i++;
      }
      if (keep > maxLength) {
        return dest.subSequence(0, i - 1);
      }
      int j = 0;
      // Then adds incoming chars until the budget is passed; with an empty label and ten non-ASCII
      // chars, eight reach 16 and the ninth makes 18, ending the loop.
      while (keep <= maxLength && j < source.length()) {
        if (source.charAt(j) < 128) {
          keep++;
        } else {
          keep = keep + 2;
        }
        j++;
      }
      // The char that pushed the width past the budget is dropped, so in that example the first
      // eight chars are kept.
      return source.subSequence(0, keep > maxLength ? j - 1 : j);
    }
  };

  private void initViews(Context context, AttributeSet attrs) {
    View view = inflate(context, R.layout.view_hintcard, this);
    titleView = (TextView) view.findViewById(R.id.hintview_title);
    contentView = (TextView) view.findViewById(R.id.hintview_content);
    contentImageView = (ImageView) view.findViewById(R.id.hintview_content_image);
    checkDetailView = (TextView) view.findViewById(R.id.check_detail);

    // Attributes are read by raw index within the HintCardView styleable; title text defaults to
    // black and body text to gray.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HintCardView);
    titleView.setTextColor(a.getColor(10, Color.BLACK));
    contentView.setTextColor(a.getColor(3, Color.GRAY));
    checkDetailView.setFilters(new InputFilter[] { lengthFilter });

    if (a.hasValue(0)) {
      // The layout is inflated without attaching, then added after the container's existing
      // children.
      int customContainer = a.getResourceId(0, 0);
      if (customContainer != 0) {
        LinearLayout hintviewLinear = (LinearLayout) view.findViewById(R.id.hintview_linear);
        View customView = LayoutInflater.from(context).inflate(customContainer, hintviewLinear, false);
        hintviewLinear.addView(customView);
      }
    }
    a.recycle();
  }

  public void setOnCloseListener(OnClickListener onClickListener) {
  }

  public void setJumpOnclickListener(OnClickListener onClickListener) {
    checkDetailView.setOnClickListener(onClickListener);
  }

  public void setTitleOnclickListener(OnClickListener onClickListener) {
    // A null listener is ignored, so any earlier listener stays attached.
    if (onClickListener != null) {
      titleView.setOnClickListener(onClickListener);
    }
  }

  public void setContentOnclickListener(OnClickListener onClickListener) {
    if (onClickListener != null) {
      contentView.setOnClickListener(onClickListener);
    }
  }

  public void bindData(String title, String content, String imageUrl, String actionTitle,
      int drawableId) {
    titleView.setText(title);
    contentView.setText(content);
    // The given drawable is the placeholder only when the image URL is empty and the id is
    // positive; any non-empty URL gets the default image.
    int thisDrawableId = (TextUtils.isEmpty(imageUrl) && drawableId > 0)
        ? drawableId
        : R.drawable.default_image_backgrpund;
    Picasso.with(getContext().getApplicationContext()).load(imageUrl).placeholder(thisDrawableId).noFade()
        .into(contentImageView);

    if (!TextUtils.isEmpty(actionTitle)) {
      checkDetailView.setText(actionTitle);
    } else {
      checkDetailView.setVisibility(GONE);
    }
  }
}
