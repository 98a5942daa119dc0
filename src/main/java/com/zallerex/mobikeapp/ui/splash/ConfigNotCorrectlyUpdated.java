/*
 * An IOException whose message is built when it is created, from the current stored operation
 * config and the shared diagnostics info.
 */
package com.zallerex.mobikeapp.ui.splash;

import com.zallerex.mobikeapp.api.ApiManager;
import com.zallerex.mobikeapp.data.OperationConfig;

import java.io.IOException;

public final class ConfigNotCorrectlyUpdated
extends IOException {
    private static String buildMessage() {
        OperationConfig operationConfig = ApiManager.getInstance().configStore.getConfig();
        // The first value is true only when a config exists and its stale flag is zero, so a
        // missing config gives false.
        return "Config update status: " + (operationConfig != null && operationConfig.stale == 0) + ", " + DiagnosticsHolder.info.getState() + ", " + DiagnosticsHolder.info.getDetail() + ", " + DiagnosticsHolder.info.getSource();
    }

    public ConfigNotCorrectlyUpdated() {
        super(ConfigNotCorrectlyUpdated.buildMessage());
    }
}
