/*
 * Shows a dialog with a wheel picker over a list of names and reports the chosen index. The names
 * and the starting index travel in the arguments Bundle, so the fragment must be made through
 * newInstance, and a recreated fragment rebuilds the same dialog from them. onCreateDialog
 * inflates the picker layout and sets its range to the names' indices. Cancel only dismisses,
 * while confirm reports the value, then dismisses. The hosting activity receives the index only if
 * it implements SelectCallback.
 */
package com.zallerex.mobikeapp.pay.widget;

import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;

import com.zallerex.mobikeapp.pay.R;
import com.zallerex.mobikeapp.pay.databinding.NumberPickerBinding;

/**
 * Picks one of the given names; confirming hands its index to the hosting activity's
 * SelectCallback.
 */
public class NumberPickerFragment extends DialogFragment {

    private static final String KEY_NAMES = "names";
    private static final String KEY_CHECKED = "checked";

    public static NumberPickerFragment newInstance(String[] names) {
        // Starts on the first name.
        return newInstance(names, 0);
    }

    public static NumberPickerFragment newInstance(String[] names, int checked) {
        Bundle args = new Bundle();
        args.putStringArray(KEY_NAMES, names);
        args.putInt(KEY_CHECKED, checked);
        NumberPickerFragment fragment = new NumberPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPickerBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.number_picker, null, false);
        String[] names = getArguments().getStringArray(KEY_NAMES);
        binding.numberPicker.setMinValue(0);
        // names must hold at least one entry: the range runs from 0 to length - 1.
        binding.numberPicker.setMaxValue(names.length - 1);
        binding.numberPicker.setDisplayedValues(names);
        // The wheel stops at both ends instead of wrapping around.
        binding.numberPicker.setWrapSelectorWheel(false);
        // Example: names {"A","B","C"} with checked 2 start on "C". With wrapping off,
        // NumberPicker clamps a value outside 0..2 to the nearest end.
        binding.numberPicker.setValue(getArguments().getInt(KEY_CHECKED));
        binding.cancelText.setOnClickListener(v -> dismiss());
        binding.confirmText.setOnClickListener(v -> {
            // A host that does not implement SelectCallback gets nothing, but the dialog still
            // closes.
            if (getActivity() instanceof SelectCallback) {
                ((SelectCallback) getActivity()).onSelected(binding.numberPicker.getValue());
            }
            dismiss();
        });
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(binding.getRoot());
        return dialog;
    }
}
