/*
 * A routing table with one entry: the service echo_say maps to a class loaded by name, and the
 * identity echo_say_hello maps to hello, which takes a CallContext and a String.
 */
package com.meituan.android.nom;

import com.meituan.android.nom.base.ServiceRouter;
import com.meituan.android.nom.lyingkit.CallContext;

/** The kernel the invoker finds for the zone "test": "echo_say" is TestEchoService.hello. */
public class LyingkitKernel_test implements ServiceRouter {
    @Override
    public Class getRealServiceClass(String serviceName) {
        try {
            return "echo_say".equals(serviceName)
                    ? Class.forName("com.meituan.android.nom.lyingkit.TestEchoService") : null;
        } catch (ClassNotFoundException e) {
            // A class that cannot be found is reported as null, just like an unknown service name.
            return null;
        }
    }

    @Override
    public String getRealApiName(String serviceApiIdentity) {
        // An unknown identity gives an empty name, not null.
        return "echo_say_hello".equals(serviceApiIdentity) ? "hello" : "";
    }

    @Override
    public Class[] getApiParams(String serviceApiIdentity) {
        // Every identity, known or not, gets the same parameter list.
        return new Class[]{CallContext.class, String.class};
    }
}
