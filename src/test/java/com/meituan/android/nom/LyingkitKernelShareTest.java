/*
 * Loads the share kernel by name and resolves each alias through its three lookups, then asserts
 * on the name of the Method found. getMethod throws NoSuchMethodException when the real name or
 * the parameter types do not match, so a wrong route fails the test.
 */
package com.meituan.android.nom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The share kernel that the service invoker loads by name routes each of its aliases to a method
 * the share SDK has, with the call context first.
 */
@RunWith(RobolectricTestRunner.class)
public class LyingkitKernelShareTest {

    private static Method route(String service, String api) throws Exception {
        // Class.forName needs the exact full name, and newInstance needs a public no-argument
        // constructor.
        LyingkitKernel_share kernel = (LyingkitKernel_share) Class.forName("com.meituan.android.nom.LyingkitKernel_share").newInstance();
        Class<?> type = kernel.getRealServiceClass(service);
        assertNotNull(type);
        // The parameter list comes from the kernel, so the method is found only when its signature
        // matches that list exactly.
        return type.getMethod(kernel.getRealApiName(api), kernel.getApiParams(api));
    }

    @Test
    public void aliasesReachTheShareServices() throws Exception {
        assertEquals("share", route("shareAction_shareBySys", LyingkitKernel_share.SHAREACTION_SHAREBYSYS_SHARE).getName());
        assertEquals("getImageContentUri", route("shareSystem_getSystemImage",
                LyingkitKernel_share.SHARESYSTEM_GETSYSTEMIMAGE_GETIMAGECONTENTURI).getName());
    }
}
