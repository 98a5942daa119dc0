// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves here: a dialog with up to three linked wheels (platform NumberPickers) under the caller's layout.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * Picks one option on each of up to three wheels, the second listing the options of the first's
 * pick and the third those of the second's. returnData hands the picked indices to the listener.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private int contentTextSize;
        private int textColorCenter;
        private float lineSpacingMultiplier;
        private String titleText;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener customListener) {
            this.layoutRes = res;
            this.customListener = customListener;
            return this;
        }

        /**
         * The size is stored but never applied to the wheels in this stub. In Android-PickerView
         * it sets the text size of the wheel items.
         */
        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        /**
         * The colour is stored but never applied in this stub. In Android-PickerView it colours
         * the selected item's text on each wheel.
         */
        public Builder setTextColorCenter(int color) {
            this.textColorCenter = color;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /**
         * The multiplier is stored but never applied in this stub. In Android-PickerView it sets
         * the spacing between wheel items.
         */
        public Builder setLineSpacingMultiplier(float multiplier) {
            this.lineSpacingMultiplier = multiplier;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }

    private final Builder builder;
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<? extends T> options1;
    private List<? extends List<? extends T>> options2;
    private List<? extends List<? extends List<? extends T>>> options3;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (builder.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(builder.layoutRes, content, false);
            content.addView(custom);
            if (builder.customListener != null) {
                builder.customListener.customLayout(custom);
            }
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setWrapSelectorWheel(false);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        wheels[0].setOnValueChangedListener((picker, oldVal, newVal) -> {
            fillSecond(newVal, 0);
            fillThird(newVal, 0, 0);
        });
        wheels[1].setOnValueChangedListener((picker, oldVal, newVal) -> fillThird(wheels[0].getValue(), newVal, 0));
        content.addView(row);
        dialog = new Dialog(context);
        dialog.setContentView(content);
        dialog.setTitle(builder.titleText);
    }

    /**
     * Lists the options; a null second or third list leaves that wheel out.
     */
    public void setPicker(List<? extends T> options1, List<? extends List<? extends T>> options2,
                          List<? extends List<? extends List<? extends T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        fill(wheels[0], options1, 0);
        fillSecond(0, 0);
        fillThird(0, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        fill(wheels[0], options1, option1);
        fillSecond(option1, option2);
        fillThird(option1, option2, option3);
    }

    /**
     * Hands the indices now picked on the shown wheels to the listener; a hidden wheel gives 0.
     */
    public void returnData() {
        if (builder.listener != null) {
            builder.listener.onOptionsSelect(picked(0), picked(1), picked(2), null);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private int picked(int wheel) {
        return wheels[wheel].getVisibility() == View.VISIBLE ? wheels[wheel].getValue() : 0;
    }

    private void fillSecond(int option1, int option2) {
        fill(wheels[1], options2 == null || option1 >= options2.size() ? null : options2.get(option1), option2);
    }

    private void fillThird(int option1, int option2, int option3) {
        List<? extends T> list = null;
        if (options3 != null && option1 < options3.size() && option2 < options3.get(option1).size()) {
            list = options3.get(option1).get(option2);
        }
        fill(wheels[2], list, option3);
    }

    private void fill(NumberPicker wheel, List<? extends T> options, int selected) {
        if (options == null || options.isEmpty()) {
            wheel.setVisibility(View.GONE);
            return;
        }
        String[] texts = new String[options.size()];
        for (int i = 0; i < texts.length; i++) {
            T option = options.get(i);
            texts[i] = option instanceof IPickerViewData ? ((IPickerViewData) option).getPickerViewText() : String.valueOf(option);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(selected < texts.length ? selected : 0);
        wheel.setVisibility(View.VISIBLE);
    }
}
