/*
 * A phone-number input made of a country-code button, a formatted text field and a clear icon. The
 * constructor inflates the layout and adds one forwarding TextWatcher to the field; it passes
 * events to whatever delegateWatcher updateCountryUi last installed, so changing country changes
 * the formatting without stacking watchers. The country and number come from an optional
 * MobileDataSource, falling back to 86, or from storage through restoreSavedCountry. Tapping the
 * code button hides the keyboard and opens SelectCountryCodeActivity. getParam strips spaces,
 * pushes the number back to the data source and returns it with the code minus any plus sign.
 */
package com.meituan.passport.view;

import android.annotation.SuppressLint;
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

import com.meituan.android.cipstorage.CipsChannel;
import com.meituan.passport.PhoneFormatterProvider;
import com.meituan.passport.R;
import com.meituan.passport.clickaction.ParamProvider;
import com.meituan.passport.country.SelectCountryCodeActivity;
import com.meituan.passport.country.phonecontroler.PhoneFormatter;
import com.meituan.passport.module.ModuleStateListener;
import com.meituan.passport.module.ModuleStateSource;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.utils.DensityUtils;
import com.meituan.passport.utils.SpMigrationUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class InputMobileView extends RelativeLayout implements ParamProvider<Mobile>, ModuleStateSource {

    private TextButton countryCodeButton;
    private OnClickListener clickListener;
    private PassportEditText mobileEditText;
    private CipsChannel storage;
    private PhoneFormatter countryController;
    private String countryCode;
    private TextWatcher delegateWatcher;
    private PassportEditText.TextChangeListener textChangeListener;

    public InputMobileView(Context context) {
        this(context, null);
    }

    public InputMobileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputMobileView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Storage keys in this class are prefixed with this view's class name, the same value sent
        // as the "mark" extra in openCountrySelect.
        storage = CipsChannel.instance(context, "homepage_passport", 2);
        SpMigrationUtils.migrateFromSharedPrefs(context, "homepage_passport", "passport");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Everything below, including initCountry, runs only when the system returns an inflater.
        if (inflater != null) {
            View view = inflater.inflate(R.layout.passport_input_mobile, this, true);
            mobileEditText = (PassportEditText) view.findViewById(R.id.passport_mobile_phone);
            countryCodeButton = (TextButton) view.findViewById(R.id.passport_country_code);
            PassportClearTextView clearTextView = (PassportClearTextView) view.findViewById(R.id.passport_mobile_delete);
            clearTextView.setControlerView(mobileEditText);
            DensityUtils.setHint(mobileEditText, context.getString(R.string.passport_please_enter_phone), 18);
            // afterTextChanged runs the formatter's watcher before textChangeListener, so outside
            // listeners see the text after formatting.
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
                    if (textChangeListener != null) {
                        textChangeListener.onTextChanged(editable);
                    }
                }
            });
            countryCodeButton.setBeforeClickActionListener(this::onClearClicked);
            countryCodeButton.setClickAction(this::onCountryClicked);
            // dataSource is still null at construction, so this always starts with code 86 and an
            // empty number; setDataSource runs initCountry again.
            initCountry();
            
            // The field's enabled state is judged by isLengthValid, which depends on the formatter
            // set by updateCountryUi.
            mobileEditText.setEnableControler(this::isLengthValid);
        }
    }

    void onClearClicked(View view) {
        DensityUtils.hideSoftInput(getContext(), mobileEditText);
    }

    void onCountryClicked(View v) {
        openCountrySelect();
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        // The listener is only stored, not attached to this layout; openCountrySelect is the one
        // place it is called, with the country button as the argument.
        this.clickListener = clickListener;
    }

    // Applies a country code left in storage by the country picker, then clears it.
    public void restoreSavedCountry() {
        // An empty or missing entry leaves the current code and field untouched; otherwise a plus
        // sign is removed, e.g. "+852" becomes "852", before the UI is redrawn.
        String phone_code = storage.getString(this.getClass().getName() + "_code", "");
        if (!TextUtils.isEmpty(phone_code)) {
            countryCode = phone_code.replace("+", "");
            storage.remove(this.getClass().getName() + "_country");
            storage.remove(this.getClass().getName() + "_code");
            updateCountryUi();
        }
    }

    /**
     * Counts digits without the spaces the formatter inserts, e.g. "138 0013 8000" gives 11, which
     * is valid when the formatter's max length is 11 or less.
     */
    private boolean isLengthValid(Editable s) {
        int length = s.toString().replace(" ", "").length();
        return countryController.getMaxLength() <= length;
    }

    /**
     * Last number without spaces; kept across country changes so updateCountryUi can reformat it
     * for the new country.
     */
    String mobileNumber = "";

    public interface MobileDataSource {
        Mobile getMobile();

        void saveMobile(Mobile mobile);
    }

    private MobileDataSource dataSource;

    /**
     * A saved Mobile with a null code stays null here; updateCountryUi then sends null to
     * parseInt, which throws and is caught, giving 86.
     */
    private void initCountry() {
        if (dataSource == null || dataSource.getMobile() == null) {
            countryCode = "86";
        } else {
            countryCode = dataSource.getMobile().countryCode;
            if (countryCode != null) {
                countryCode = countryCode.replace("+", "");
            }
            mobileNumber = dataSource.getMobile().number;
        }
        updateCountryUi();
    }

    /**
     * Refreshes mobileNumber from the field and saves it together with the current code.
     */
    private void syncMobile() {
        mobileNumber = mobileEditText.getText().toString().replace(" ", "");
        if (dataSource != null) {
            dataSource.saveMobile(new Mobile(mobileNumber, countryCode));
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateCountryUi() {
        // Empty or non-numeric codes fall back to 86, e.g. "abc" fails to parse and is shown as
        // "+86".
        int countryCodeInt;
        if (!TextUtils.equals("", countryCode)) {
            try {
                countryCodeInt = Integer.parseInt(countryCode);
            } catch (Exception e) {
                countryCodeInt = 86;
            }
        } else {
            countryCodeInt = 86;
        }
        countryCodeButton.setText("+" + countryCodeInt);
        countryController = PhoneFormatterProvider.getInstance().getFormatter(countryCodeInt);
        // setText fires the forwarding watcher while delegateWatcher still holds the previous
        // formatter's watcher (null on the first call); the new one is installed on the next line.
        mobileEditText.setText(countryController.format(mobileNumber));
        delegateWatcher = countryController.createTextWatcher(mobileEditText);
        mobileEditText.requestFocus();
        // Puts the caret after the last character so typing continues at the end.
        mobileEditText.setSelection(mobileEditText.length());
    }

    private void openCountrySelect() {
        if (clickListener != null) {
            clickListener.onClick(countryCodeButton);
        }
        // The number is captured before leaving the screen so it can be reformatted when the
        // country comes back.
        mobileNumber = mobileEditText.getText().toString().replace(" ", "");
        Intent intent = new Intent(this.getContext(), SelectCountryCodeActivity.class);
        intent.putExtra("mark", this.getClass().getName());
        getContext().startActivity(intent);
    }

    @Override
    public Mobile getParam() {
        syncMobile();
        Mobile mobile = new Mobile();
        // syncMobile runs first so the returned number matches the field and the data source holds
        // the same value.
        mobile.countryCode = countryCode.replace("+", "");
        mobile.number = mobileNumber;
        return mobile;
    }

    @Override
    public void addListener(ModuleStateListener listener) {
        mobileEditText.addListener(listener);
    }

    public void setTextChangeListener(PassportEditText.TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    /**
     * Reloads code and number from the new source right away, replacing whatever text the field
     * held.
     */
    public void setDataSource(MobileDataSource dataSource) {
        this.dataSource = dataSource;
        initCountry();
    }
}
