/*
 * Inflates two passport layouts through their generated data-binding classes and checks the bound
 * views. These are the login form, with its included sign-in panel and account view stub, and the
 * ID-number form, with its included title and number field. Both inflate with a null parent and
 * attachToParent false, so no activity is needed.
 */
package com.zallerex.mobikeapp.passport.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.databinding.DataBindingUtil;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.zallerex.mobikeapp.passport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PassportBindingsTest {
    // The screens run under the app's AppCompat theme, whose attributes the layouts use.
    private final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), android.support.v7.appcompat.R.style.Theme_AppCompat_Light));

    @Test
    public void theLoginFormBindsItsFieldsTheSsoPanelAndTheAccountStub() {
        I18nLoginBinding login = I18nLoginBinding.inflate(inflater, null, false);
        assertNotNull(login.etPhoneNumber);
        assertNotNull(login.btnNext);
        // The included panel gets its own binding, the stub stays until it is inflated.
        assertNotNull(login.ssoLoginPanel.wechatLoginButton);
        // assertSame shows that the binding held by the outer binding is the same object
        // registered on the panel's root view, not a second binding made for it.
        assertSame(login.ssoLoginPanel, DataBindingUtil.getBinding(login.ssoLoginPanel.getRoot()));
        // inflate() puts the account layout in place of the stub and returns that layout's root,
        // which is then searched for the account name view.
        View account = login.ssoViewStub.getViewStub().inflate();
        assertNotNull(account.findViewById(R.id.account_name));
        assertTrue(login.ssoViewStub.isInflated());
    }

    @Test
    public void theIdFormBindsTheIncludedTitleAndFillsTheStoredNumber() {
        // The generic inflate casts to the declared type, so this line throws ClassCastException
        // if the layout's generated binding is not RegisterBinding.
        RegisterBinding form = DataBindingUtil.inflate(inflater, R.layout.activity_manual_verify_id, null, false);
        assertNotNull(form.layoutRegisterTitle.title);
        assertNotNull(form.loadingToastView);
        // setTextNumber drops the spaces: "1101 0119 9001 011234" becomes the 18 characters
        // compared below. The cursor is left at the end, so the selection end is 18.
        form.userIdNumbers.setTextNumber("1101 0119 9001 011234");
        assertEquals("110101199001011234", form.userIdNumbers.getText().toString());
        assertEquals(form.userIdNumbers.length(), form.userIdNumbers.getSelectionEnd());
    }
}
