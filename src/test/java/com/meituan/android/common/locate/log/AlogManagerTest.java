/*
 * Follows a locate log from write to upload. AlogManager writes lines on BackgroundExecutor into
 * files in AlogFileStore's locate directory, and uploadByType(0) sends a file's contents through
 * the RemoteClient. Collector stands in for the server: it records every locate body and answers
 * with accept. A refused upload keeps the file and an accepted one deletes it. A connected Wi-Fi
 * network is set up before init, and drainBackground waits for queued work before each check.
 */
package com.meituan.android.common.locate.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meituan.android.common.locate.remote.RemoteClient;
import com.meituan.android.common.locate.util.BackgroundExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlogManagerTest {

    static class Collector implements RemoteClient {
        final List<byte[]> locateBodies = new ArrayList<>();
        /**
         * Starts false, so the first upload is refused; uploadBleLog answers the same way but
         * records nothing.
         */
        boolean accept;

        @Override
        public boolean uploadLocateLog(byte[] body) {
            locateBodies.add(body);
            return accept;
        }

        @Override
        public boolean uploadBleLog(byte[] body) {
            return accept;
        }
    }

    /**
     * Returns once a latch task posted after the earlier work has run, and fails if that takes
     * more than 10 s.
     */
    private static void drainBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.getInstance().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void locateLogIsStoredAndKeptUntilTheServerTakesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Collector server = new Collector();
        AlogManager.init(app, server, null);

        AlogManager.writeLocate("test", "first fix");
        AlogManager.writeLocate("test", "second fix");
        drainBackground();
        File dir = AlogFileStore.getLocateDir(app);
        // Both lines end up in a single file.
        assertEquals(1, dir.listFiles().length);

        // refused: the file stays for the next attempt
        AlogManager.uploadByType(0);
        drainBackground();
        // The fake main looper is idled as well, so any step queued there has run before the
        // checks.
        shadowOf(com.meituan.android.common.locate.util.FakeMainThread.getInstance().getLooper()).idle();
        assertEquals(1, server.locateBodies.size());
        assertEquals(1, dir.listFiles().length);
        byte[] body = server.locateBodies.get(0);
        // gzip magic
        assertEquals((byte) 0x1f, body[0]);
        assertEquals((byte) 0x8b, body[1]);

        server.accept = true;
        AlogManager.uploadByType(0);
        drainBackground();
        assertEquals(2, server.locateBodies.size());
        // The second attempt sends the same file again, making two bodies in all, and acceptance
        // deletes it.
        assertEquals(0, dir.listFiles().length);
    }
}
