/*
 * Tests that a MustangDomain built on an already resumed lifecycle starts its work inside the
 * constructor. A location is put in the Baidu provider's store, a lifecycle owner is moved to
 * resumed, and construction is expected to fail with a RuntimeException that wraps a native link
 * error.
 */
package zallerex.android.mustang.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.location.LocationServices;
import com.zallerex.infrastructure.location.baiduimpl.BaiduLocationProvider;
import com.zallerex.mobikeapp.data.TosInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The roaming domain, which follows the lifecycle it is given. */
@RunWith(RobolectricTestRunner.class)
public class MustangDomainTest {
    /**
     * No-op view, because the test checks only what the constructor throws and no callback.
     */
    private final MustangDomain.RoamingView view = new MustangDomain.RoamingView() {
        @Override public void showTosDialog(TosInfo tosInfo) { }
        @Override public void showProgress(int progress) { }
        @Override public void onSucceeded() { }
        @Override public void onFailed() { }
    };

    @Test
    public void madeWhileResumedItChecksTheDomainsAtOnce() {
        ((BaiduLocationProvider) LocationServices.getLocationProvider()).getLocationStore().setValue(new Location(
                39.9, 116.4, CoordinateType.GCJ02, null, null, null, "0"));
        // Minimal owner whose registry stays INITIALIZED until an event is handled, so the resume
        // below sets its state.
        LifecycleOwner owner = new LifecycleOwner() {
            private final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        ((LifecycleRegistry) owner.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

        // ON_RESUME reaches the domain-map request, which ends at the hidden client's address.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new MustangDomain(owner.getLifecycle(), view));
        // Checking only the cause's class, not its message, keeps the test independent of which
        // native method failed to link.
        assertEquals(UnsatisfiedLinkError.class, e.getCause().getClass());
    }
}
