/*
 * Drives ServiceInvoker from start to finish against the test kernel. A known alias runs
 * TestEchoService.hello with a CallContext that is tied to the zone and to its parent, while an
 * unknown API or an unknown kernel gives null.
 */
package com.meituan.android.nom.lyingkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceInvokerTest {

    @Test
    public void aliasIsRoutedToTheKernelsServiceWithTheCallContextFirst() {
        ServiceInvoker.init(RuntimeEnvironment.getApplication());
        CallContext parent = new CallContext();
        // The zone name test selects LyingkitKernel_test. The parent context is passed so the test
        // can check that it reaches the callee.
        InvokeZone zone = new InvokeZone("test", "1.0", parent).setCustomBusiness("bike");

        Object result = ServiceInvoker.invoke(zone, "echo_say_hello", "B1");

        assertEquals("hello B1", result);
        assertSame(zone, TestEchoService.lastContext.getZone());
        assertSame(parent, TestEchoService.lastContext.getParent());
    }

    @Test
    public void unknownKernelsAndApisGiveNoResult() {
        ServiceInvoker.init(RuntimeEnvironment.getApplication());
        assertNull(ServiceInvoker.invoke(new InvokeZone("test", "1.0"), "echo_say_shout", "B1"));
        // No kernel exists for the zone missing, so the test expects null rather than an
        // exception.
        assertNull(ServiceInvoker.invoke(new InvokeZone("missing", "1.0"), "echo_say_hello", "B1"));
    }
}
