/*
 * Checks which parsed JSON bodies make UserLockedHandler.checkError throw, which exception type
 * each one gets, and which bodies pass.
 */
package com.sankuai.model.userlocked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.google.gson.JsonParser;

import org.apache.http.client.HttpResponseException;
import org.junit.Test;

public class UserLockedHandlerTest {

    /**
     * An empty anonymous subclass, so checkError is tested exactly as inherited.
     */
    private final UserLockedHandler<Object> handler = new UserLockedHandler<Object>() {
    };

    /**
     * Returns the exception that checkError throws for the body. fail throws when nothing is
     * thrown, so the trailing return null only satisfies the compiler.
     */
    private HttpResponseException failureOf(String json) {
        try {
            handler.checkError(JsonParser.parseString(json));
        } catch (HttpResponseException e) {
            return e;
        }
        fail("no failure for " + json);
        return null;
    }

    @Test
    public void aLockedAccountFailsBeforeTheErrorCheckAndOtherErrorsFailPlainly() throws Exception {
        // A top-level code of 403 yields UserLockedErrorException with status 403, even though the
        // body also has an error object, so the lock check wins over the error check.
        HttpResponseException locked = failureOf(
                "{\"code\":403,\"message\":\"locked\",\"error\":{\"code\":1,\"message\":\"other\"}}");
        assertEquals(UserLockedErrorException.class, locked.getClass());
        assertEquals(403, locked.getStatusCode());

        // With code 200, the nested error's code 7 and message become the status code and reason
        // phrase of a plain HttpResponseException.
        HttpResponseException error = failureOf("{\"code\":200,\"error\":{\"code\":7,\"message\":\"bad id\"}}");
        assertFalse(error instanceof UserLockedErrorException);
        assertEquals(7, error.getStatusCode());
        assertEquals("bad id", error.getReasonPhrase());

        // A body without an error object must return without throwing.
        handler.checkError(JsonParser.parseString("{\"code\":200,\"data\":[]}"));
    }
}
