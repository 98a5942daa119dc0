/*
 * Bottom sheet that lists options supplied by the parent fragment through OptionsProvider. Each
 * option becomes a tappable row that shows the option's value and carries its key as the view tag.
 * A tap on a row, the backdrop or cancel starts the animated exit. For rows, the clicked view is
 * also handed to the provider's click listener, which can read the key from the tag.
 */
package com.meituan.passport.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.pojo.KeyValue;

import java.util.List;

@SuppressWarnings("unchecked")
public class BottomListDialogFragment extends BottomDialogFragment implements View.OnClickListener {
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for createOptionItem, which runs later in onViewCreated.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.passport_fragment_dialog_other_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout optionsLayout = (LinearLayout) view.findViewById(R.id.passport_more_other);
        OptionsProvider optionsProvider = (OptionsProvider) getCallbackHost();
        // Without a parent fragment there are no options, and the sheet stays empty.
        if (optionsProvider == null) {
            return;
        }
        List<KeyValue> options = optionsProvider.getOptions();
        if (options == null || options.size() == 0) {
            return;
        }
        // The first row gets the start background and the last row the end background, and every
        // row after the first is preceded by a divider. For example, three options give row,
        // divider, row, divider, row, while a single option gets only the start background.
        int lastIndex = options.size() - 1;
        int index = 0;
        for (KeyValue option : options) {
            View optionItem = createOptionItem(option.key, option.value.getValue(), optionsLayout);
            if (index == 0) {
                optionItem.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.passport_more_other_login_start_bg_selector));
            } else if (index == lastIndex) {
                optionItem.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.passport_more_other_login_end_bg_selector));
                optionsLayout.addView(createDivider(), createDividerLayoutParams());
            } else {
                optionsLayout.addView(createDivider(), createDividerLayoutParams());
            }
            index++;
            optionsLayout.addView(optionItem);
        }
        // Replaces the backdrop listener set by the superclass; onClick below still starts the
        // exit. Views without a String tag only dismiss the sheet.
        view.findViewById(R.id.passport_more_other_bg).setOnClickListener(this);
        view.findViewById(R.id.passport_more_other_cancel).setOnClickListener(this);
    }

    public View createOptionItem(String k, String v, ViewGroup parent) {
        TextView textView = (TextView) inflater.inflate(R.layout.passport_oauth_more_item, parent, false);
        textView.setText(v);
        textView.setOnClickListener(this);
        // The key in the tag is how onClick tells option rows apart from the backdrop and cancel
        // views.
        textView.setTag(k);
        return textView;
    }

    public LinearLayout.LayoutParams createDividerLayoutParams() {
        // Full width and one pixel high.
        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
    }

    public View createDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(Color.parseColor("#C74D4D4D"));
        return divider;
    }

    @Override
    public void onClick(View v) {
        // The exit starts before the callback, so the provider's listener runs while the sheet is
        // still animating out.
        dismissWithAnimation();
        Object tag = v.getTag();
        if (tag != null && tag instanceof String) {
            OptionsProvider optionsProvider = (OptionsProvider) getCallbackHost();
            if (optionsProvider == null) {
                return;
            }
            View.OnClickListener listener = optionsProvider.getClickListener();
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }

    /**
     * Returns the parent fragment cast to whatever type the caller expects, or null when there is
     * no parent.
     */
    public <T> T getCallbackHost() {
        try {
            return (T) getParentFragment();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Implemented by the parent fragment: getOptions is read once when the view is created, and
     * getClickListener on every option tap.
     */
    public interface OptionsProvider {
        List<KeyValue> getOptions();

        View.OnClickListener getClickListener();
    }
}
