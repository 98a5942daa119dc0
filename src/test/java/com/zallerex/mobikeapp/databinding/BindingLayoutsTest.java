/*
 * Inflates layouts through DataBindingUtil. A data-binding layout yields its generated binding
 * class, with one field for each mapped view. A layout without binding yields null.
 */
package com.zallerex.mobikeapp.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {
    /**
     * An inflater from the application context is enough; no activity is needed.
     */
    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void aLayoutInflatesIntoItsBindingWithEveryMappedView() {
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.activity_i18n_renewal_cancle_dlg, null, false);
        // The cast shows that the generated class for activity_i18n_renewal_cancle_dlg is
        // RefundDialogBinding.
        RefundDialogBinding dialog = (RefundDialogBinding) binding;
        assertSame(dialog.rootLayout, dialog.getRoot());
        assertNotNull(dialog.refundDialogLayout);
        assertNotNull(dialog.dialogContent);
        // Each button field is mapped to the view with the matching id.
        assertEquals(R.id.btn_cancel, dialog.cancelButton.getId());
        assertEquals(R.id.btn_ok, dialog.okButton.getId());
        // A bound view is found again from its root.
        assertSame(dialog, DataBindingUtil.getBinding(dialog.getRoot()));
    }

    @Test
    public void aLayoutWithoutBindingInflatesToNoBinding() {
        // For a layout without data binding, inflate returns null instead of throwing.
        assertEquals(null, DataBindingUtil.inflate(inflater, R.layout.item_customer_service, null, false));
    }
}
