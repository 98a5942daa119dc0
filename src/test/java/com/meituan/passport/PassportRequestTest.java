/*
 * Runs BaseRequestService through a subclass whose start only counts calls and copies the
 * request's field map, so execute can be checked without a network. The second test builds the
 * service's activity error-handler chain with a null activity and a converter that records every
 * server error code it is shown.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.clickaction.ClickActionFactory;
import com.meituan.passport.clickaction.ParamProvider;
import com.meituan.passport.converter.ApiExceptionHandler;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.pojo.request.TokenCollectRequest;
import com.meituan.passport.service.BaseRequestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A passport request as the request services run it: parameters checked and locked before the
 * request starts, and its errors through the screen's handler chain.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportRequestTest {

    /** Counts how often the request was sent and keeps the fields it would have sent. */
    static class RecordingService extends BaseRequestService<TokenCollectRequest, Object> {
        int started;
        Map<String, Object> sentFields;

        /**
         * Replaces the real send. sentFields is the map as it stood at sending time, so later
         * changes to the request's sources show whether values were locked.
         */
        @Override
        protected void start() {
            started++;
            sentFields = request.getFieldMap();
        }

        /**
         * Exposes the protected chain builder to the tests.
         */
        ExceptionHandler errorHandler(FragmentActivity activity) {
            return buildActivityErrorHandler(activity);
        }
    }

    @Test
    public void executeLocksTheParametersBeforeSendingAndSkipsAnIncompleteRequest() {
        // A one-element array lets the provider below return whatever the test puts there later,
        // like a field a user is still typing into.
        final String[] typed = {"token-1"};
        TokenCollectRequest request = new TokenCollectRequest();
        request.token = ClickActionFactory.create(new ParamProvider<String>() {
            @Override
            public String getParam() {
                return typed[0];
            }
        });
        RecordingService service = new RecordingService();
        service.setRequest(request);

        // Only token is set and collectSource is missing, so execute stops before calling start.
        service.execute();
        assertEquals(0, service.started);

        request.collectSource = ClickActionFactory.create(3);
        // An extra field named token does not replace the declared token field; the sent token is
        // still token-1.
        request.addExtraFieldParam("token", ClickActionFactory.create("extra"));
        request.addExtraFieldParam("channel", ClickActionFactory.create("app"));
        service.execute();
        // This change comes after execute; both the sent map and the request's own token keep the
        // value read at execute time.
        typed[0] = "token-2";

        assertEquals(1, service.started);
        assertEquals("token-1", service.sentFields.get("token"));
        assertEquals(3, service.sentFields.get("collect_source"));
        assertEquals("app", service.sentFields.get("channel"));
        assertEquals("token-1", request.token.getValue());
    }

    @Test
    public void errorChainGivesServerErrorsToTheConverterAndPassesOthersOn() {
        final List<Integer> seen = new ArrayList<>();
        RecordingService service = new RecordingService();
        service.setConverter(new ApiExceptionHandler() {
            @Override
            public boolean handleException(ApiException e, boolean needHideLoading) {
                seen.add(e.code);
                // Only 101144 counts as handled by the converter; 101005 is left unhandled.
                return e.code == 101144;
            }
        });
        ExceptionHandler chain = service.errorHandler(null);

        // Server errors reach the converter, and the chain yields null for them whether the
        // converter handled them or not.
        assertNull(chain.handle(new ApiException("handled", 101144, "login")));
        assertNull(chain.handle(new ApiException("Wrong password", 101005, "login")));
        // An IOException is consumed without reaching the converter, which is why seen ends with
        // only two codes.
        assertNull(chain.handle(new IOException("timeout")));

        IllegalStateException other = new IllegalStateException("bug");
        // Any other exception comes back as the same object, left for the caller to deal with.
        assertSame(other, chain.handle(other));
        assertEquals(2, seen.size());
        assertEquals(101005, (int) seen.get(1));
    }
}
