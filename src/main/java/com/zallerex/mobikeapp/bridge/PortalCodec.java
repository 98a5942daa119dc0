/*
 * Converts request strings into named calls and bridge outputs back into strings; PortalBridge
 * installs a URI-based implementation.
 */
package com.zallerex.mobikeapp.bridge;

import com.zallerex.mobikeapp.bridge.input.NamedValue;
import com.zallerex.mobikeapp.bridge.input.PortalOutput;

public interface PortalCodec {
    NamedValue parseRequest(String request);

    String serializeOutput(PortalOutput output);
}
