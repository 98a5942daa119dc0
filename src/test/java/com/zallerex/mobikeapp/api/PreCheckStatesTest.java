/*
 * Parses refusal JSON with the app's pre-check parser and wraps the result in an
 * UnlockPreCheckException. That exception is emitted as the error of a Single passed through
 * RequestDeduplicator.cacheWithPreCheck, and the test inspects the error that comes out. The
 * anonymous RequestDeduplicator records every error handed to onError, so a test can count how
 * often a refusal was reported.
 */
package com.zallerex.mobikeapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zallerex.mobikeapp.data.precheck.PreCheckBaseInfo;
import com.zallerex.mobikeapp.data.precheck.PreCheckEBike;
import com.zallerex.mobikeapp.net.common.UnlockDialogStateException;
import com.zallerex.mobikeapp.net.common.UnlockPreCheckException;
import com.zallerex.mobikeapp.net.common.UnlockRedirectionStateException;
import com.zallerex.mobikeapp.net.network.okhttp.PreCheckParsersKt;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An unlock pre-check the server refuses: its payload decides whether the rider sees the warning
 * dialog, is sent to a page, or gets the refusal as it came.
 */
@RunWith(RobolectricTestRunner.class)
public class PreCheckStatesTest {
    /**
     * Errors are collected in arrival order. JUnit makes a new test object for each test, so the
     * list always starts empty.
     */
    private final List<Throwable> reported = new ArrayList<>();
    private final RequestDeduplicator api = new RequestDeduplicator() {
        @Override
        public void onError(Throwable error) {
            reported.add(error);
        }
    };

    private UnlockPreCheckException refusal(String json) {
        // The code is taken from the parsed payload, so the exception and its info always agree.
        // The path and message are fixed.
        PreCheckBaseInfo info = PreCheckParsersKt.getParser().invoke(json);
        return new UnlockPreCheckException(info.getCode(), "/api/unlock/precheck", "refused", info);
    }

    private Throwable run(UnlockPreCheckException refusal) {
        // test() subscribes at once, and errors().get(0) is the single error the chain ended with.
        return api.cacheWithPreCheck(Single.<PreCheckBaseInfo>error(refusal)).test().errors().get(0);
    }

    @Test
    public void warningListOpensTheUnlockDialog() {
        // A data object holding a warnlist turns into UnlockDialogStateException, which carries
        // the same parsed code and warnings.
        Throwable error = run(refusal("{\"code\":103002,\"message\":\"m\","
                + "\"data\":{\"close\":1,\"warnlist\":[{\"code\":7,\"title\":\"Helmet\"}]}}"));
        assertTrue(error instanceof UnlockDialogStateException);
        UnlockDialogStateException dialog = (UnlockDialogStateException) error;
        assertEquals(103002, dialog.getInfo().getCode());
        assertEquals("Helmet", dialog.getInfo().getWarnList().get(0).getTitle());
        // The refusal reaches onError exactly once.
        assertEquals(1, reported.size());
    }

    @Test
    public void pageUriWinsOverWarnings() {
        // With a uri present the result is a redirection exception, even though a warnlist key is
        // also there.
        Throwable error = run(refusal("{\"code\":103003,\"data\":{\"uri\":\"zallerex://verify\",\"warnlist\":[]}}"));
        assertTrue(error instanceof UnlockRedirectionStateException);
        assertEquals("zallerex://verify", ((UnlockRedirectionStateException) error).getInfo().getUri());
        assertEquals(103003, ((UnlockRedirectionStateException) error).getInfo().getCode());
    }

    @Test
    public void otherRefusalsPassAsTheyCame() {
        UnlockPreCheckException eBike = refusal("{\"code\":103001,\"data\":{}}");
        // An empty data object under 103001 parses to PreCheckEBike as the nested info.
        assertTrue(eBike.getInfo().getInfo() instanceof PreCheckEBike);
        assertEquals(103001, eBike.getInfo().getInfo().getCode());
        // assertSame shows the very same exception object comes back, not a copy or a wrapper.
        assertSame(eBike, run(eBike));

        UnlockPreCheckException plain = refusal("{\"code\":104000,\"data\":\"busy\"}");
        // When data is a plain string there is no nested type, so getInfo on the info returns the
        // outer info itself.
        assertSame(plain.getInfo(), plain.getInfo().getInfo());
        assertSame(plain, run(plain));
    }
}
