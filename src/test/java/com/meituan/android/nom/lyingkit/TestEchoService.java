/*
 * Stores its call context in a static field that the tests read back, sets result code 0 and
 * returns the greeting.
 */
package com.meituan.android.nom.lyingkit;

/** A service the test kernel routes "echo_say" to. */
public class TestEchoService {
    static CallContext lastContext;

    public String hello(CallContext context, String name) {
        lastContext = context;
        context.setResultCode("0");
        return "hello " + name;
    }
}
