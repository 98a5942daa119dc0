/*
 * Wraps the quick login fragment layout: a ConstraintLayout holding title texts, a country number
 * and mobile number display, a text for switching the login method, a divider, a sign-in button
 * and a disclaimer. Callers get an instance from either static inflate method, which pass the
 * layout id to DataBindingUtil; the library then calls the constructor, which takes the nine views
 * out of the mapBindings array by slot. No variables are bound, so the only state is the dirty
 * flag that invalidateAll sets and executeBindings clears.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

public class QuickLoginFragmentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final TextView disclaimerText;
    public final View horizontalLine;
    private final ConstraintLayout rootLayout;
    public final Button signInButton;
    public final TextView subTitle;
    public final TextView switchLoginWay;
    public final TextView titleText;
    public final TextView countryNumberText;
    public final TextView userMobileNumber;
    private long dirtyFlags = -1;

    static {
        sIncludes = null;
        // Slots 1 to 8 come from this table and slot 0 is the root, which is why mapBindings is
        // asked for 9 entries. If the layout changes, these slots and the casts in the constructor
        // must be changed together.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.sub_title, 2);
        sViewsWithIds.put(com.zallerex.mobikeapp.passport.R.id.tv_country_number, 3);
        sViewsWithIds.put(com.zallerex.mobikeapp.passport.R.id.user_mobile_number, 4);
        sViewsWithIds.put(com.zallerex.mobikeapp.passport.R.id.switch_login_way, 5);
        sViewsWithIds.put(com.zallerex.mobikeapp.passport.R.id.horizontal_line, 6);
        sViewsWithIds.put(R.id.sign_in_button, 7);
        sViewsWithIds.put(com.zallerex.mobikeapp.passport.R.id.disclaimer_title_text, 8);
    }

    public QuickLoginFragmentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.disclaimerText = (TextView) bindings[8];
        this.horizontalLine = (View) bindings[6];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.signInButton = (Button) bindings[7];
        this.subTitle = (TextView) bindings[2];
        this.switchLoginWay = (TextView) bindings[5];
        this.titleText = (TextView) bindings[1];
        this.countryNumberText = (TextView) bindings[3];
        this.userMobileNumber = (TextView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns true for every id without storing anything, so a caller that sets a variable is told
     * it succeeded even though this layout binds no data.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    /**
     * Only swaps the flag to zero under the lock, so hasPendingBindings returns false after a
     * pass; no view is written.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Uses the library's default DataBindingComponent and otherwise behaves exactly like the
     * four-argument form below.
     */
    public static QuickLoginFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static QuickLoginFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // The cast holds only while passport_fragment_quick_login is the layout tied to this
        // class, because DataBindingUtil chooses the binding class from the layout.
        return (QuickLoginFragmentBinding) android.databinding.DataBindingUtil.inflate(inflater,
                com.zallerex.mobikeapp.passport.R.layout.passport_fragment_quick_login, root, attachToRoot, bindingComponent);
    }
}
