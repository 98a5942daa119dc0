/*
 * A phone-number input that shows the country name on a button and the dialing code in a separate
 * label. Name, code and number come from resource defaults or, when persistEnabled is set, from
 * storage keyed by the hosting Context's class name, with the number passed through
 * SsoStorage.decode. restoreState fills these at construction and calls updateCountryUi, which
 * picks a formatter for the code and installs its watcher behind a forwarding TextWatcher.
 * getParam saves the state through saveState and returns the number and the code without a plus
 * sign.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.RestrictTo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.android.cipstorage.CipsChannel;
import com.meituan.passport.PhoneFormatterProvider;
import com.meituan.passport.R;
import com.meituan.passport.clickaction.ParamProvider;
import com.meituan.passport.country.SelectCountryCodeActivity;
import com.meituan.passport.country.phonecontroler.PhoneFormatter;
import com.meituan.passport.module.ModuleStateListener;
import com.meituan.passport.module.ModuleStateSource;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.sso.SsoStorage;
import com.meituan.passport.utils.DensityUtils;
import com.meituan.passport.utils.SpMigrationUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class InputMobileView2 extends RelativeLayout implements ParamProvider<Mobile>, ModuleStateSource {

    private PassportEditText mobileEditText;
    private TextView countryCodeView;
    private TextButton countryButton;
    private CipsChannel storage;
    private PhoneFormatter countryController;
    private String countryName;
    private String countryCode;
    private TextWatcher delegateWatcher;


    public InputMobileView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputMobileView2(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Storage reads and writes below use the hosting Context's class name as key prefix, not
        // this view's class name.
        storage = CipsChannel.instance(context, "homepage_passport", 2);
        SpMigrationUtils.migrateFromSharedPrefs(context, "homepage_passport", "passport");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.passport_input_mobile2, this, true);
        mobileEditText = (PassportEditText) view.findViewById(R.id.passport_mobile_phone);
        countryCodeView = (TextView) view.findViewById(R.id.passport_country_code);
        countryButton = (TextButton) view.findViewById(R.id.passport_country);
        PassportClearTextView clearTextView = (PassportClearTextView) view.findViewById(R.id.passport_mobile_delete);
        clearTextView.setControlerView(mobileEditText);

        // Unlike InputMobileView, only the formatter's watcher is forwarded; no outside
        // text-change callback is offered.
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (delegateWatcher != null) {
                    delegateWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (delegateWatcher != null) {
                    delegateWatcher.onTextChanged(s, start, before, count);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (delegateWatcher != null) {
                    delegateWatcher.afterTextChanged(editable);
                }
            }
        });
        // The country button takes the theme's link colour.
        countryButton.setTextColor(DensityUtils.getAttrColor(getContext(), android.R.attr.textColorLink));
        countryButton.setBeforeClickActionListener(this::onClearClicked);
        countryButton.setClickAction(this::onCountryClicked);

        // restoreState sets countryController, which isLengthValid needs, so it runs before the
        // enable check is installed.
        restoreState();
        mobileEditText.setEnableControler(this::isLengthValid);
    }

    void onClearClicked(View view) {
        DensityUtils.hideSoftInput(getContext(), mobileEditText);
    }

    void onCountryClicked(View v) {
        openCountrySelect();
    }

    private void restoreState() {
        if (persistEnabled) {
            // Missing entries fall back to the default country name and code from resources; a
            // missing number decodes from an empty string.
            countryName = storage.getString(this.getContext().getClass().getName() + "_country", this.getContext().getResources().getString(R.string.passport_default_country));
            countryCode = storage.getString(this.getContext().getClass().getName() + "_code", this.getContext().getResources().getString(R.string.passport_default_country_code));
            mobileNumber = SsoStorage.decode(storage.getString(this.getContext().getClass().getName() + "_mobile", ""));
        } else {
            // Without persistence mobileNumber keeps its initial empty value.
            countryName = this.getContext().getResources().getString(R.string.passport_default_country);
            countryCode = this.getContext().getResources().getString(R.string.passport_default_country_code);
        }

        //判断当前国家是否为默认中国
        if (resetOnMismatch && !TextUtils.equals(countryName, this.getContext().getResources().getString(R.string.passport_default_country))) {
            // A stored country other than the default discards the stored number too, since it was
            // formatted for that other country.
            mobileNumber = "";
            countryName = this.getContext().getResources().getString(R.string.passport_default_country);
            countryCode = this.getContext().getResources().getString(R.string.passport_default_country_code);
        }
        updateCountryUi();
    }

    private boolean isLengthValid(Editable s) {
        int length = s.toString().replace(" ", "").length();
        return countryController.getMaxLength() <= length;
    }

    /**
     * Field initializers run right after super() and before the constructor body, so restoreState
     * sees these values and mobileNumber as "".
     */
    private boolean resetOnMismatch = false;
    private boolean persistEnabled = false;

    private void saveState() {
        // The field is read every time, so mobileNumber is current even when nothing is written.
        mobileNumber = mobileEditText.getText().toString().replace(" ", "");
        if (persistEnabled) {
            storage.setString(this.getContext().getClass().getName() + "_mobile", SsoStorage.encode(mobileNumber));
            storage.setString(this.getContext().getClass().getName() + "_country", countryName);
            storage.setString(this.getContext().getClass().getName() + "_code", countryCode);
        }
    }

    String mobileNumber = "";

    public void updateCountryUi() {
        // The plus sign is removed only for parsing, e.g. "+86" becomes 86; there is no fallback,
        // so a code that is not digits makes parseInt throw.
        int countryCodeInt = Integer.parseInt(countryCode.replace("+", ""));
        countryButton.setText(countryName);
        // The label shows the code exactly as stored, including any plus sign.
        countryCodeView.setText(countryCode);
        countryController = PhoneFormatterProvider.getInstance().getFormatter(countryCodeInt);
        // setText runs the forwarding watcher with the previous formatter's watcher still in
        // place; the new one replaces it on the next line.
        mobileEditText.setText(countryController.format(mobileNumber));
        delegateWatcher = countryController.createTextWatcher(mobileEditText);
        mobileEditText.requestFocus();
        mobileEditText.setSelection(mobileEditText.length());
    }

    private void openCountrySelect() {
        // Keeps the typed number without spaces so updateCountryUi can reformat it later.
        mobileNumber = mobileEditText.getText().toString().replace(" ", "");
        Intent intent = new Intent(this.getContext(), SelectCountryCodeActivity.class);
        intent.putExtra("mark", this.getClass().getName());
        getContext().startActivity(intent);
    }

    @Override
    public Mobile getParam() {
        saveState();
        Mobile mobile = new Mobile();
        mobile.countryCode = countryCode.replace("+", "");
        mobile.number = mobileNumber;
        return mobile;
    }

    @Override
    public void addListener(ModuleStateListener listener) {
        mobileEditText.addListener(listener);
    }

}
