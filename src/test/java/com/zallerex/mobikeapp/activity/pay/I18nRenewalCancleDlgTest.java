/*
 * Registers a proxy PassportService in the service locator and then builds the renewal-cancel
 * dialog, which finds the user signed out and calls startLogin on the proxy. The test records the
 * first argument of each startLogin call. It expects exactly one call, with the dialog itself as
 * that argument, and expects the dialog to finish.
 */
package com.zallerex.mobikeapp.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import zallerex.android.common.services.ServiceLocator;
import zallerex.android.common.services.passport.PassportService;

@RunWith(RobolectricTestRunner.class)
public class I18nRenewalCancleDlgTest {

    @Test
    public void aSignedOutUserIsSentToSignInAndTheDialogCloses() {
        List<Object> signIns = new ArrayList<>();
        // Registration has to come before buildActivity, because setup() already runs the path
        // that calls startLogin.
        ServiceLocator.register(PassportService.class, (PassportService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PassportService.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("startLogin")) {
                        signIns.add(args[0]);
                    }
                    // Every boolean query answers false, which makes the user look signed out.
                    // String methods get a string answer and all other methods get null, so a
                    // method returning a primitive other than boolean would throw when its result
                    // is unboxed.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE
                            : method.getReturnType() == String.class ? "" : null;
                }));

        I18nRenewalCancleDlg activity = Robolectric.buildActivity(I18nRenewalCancleDlg.class).setup().get();

        assertEquals(1, signIns.size());
        assertEquals(activity, signIns.get(0));
        assertTrue(activity.isFinishing());
    }
}
