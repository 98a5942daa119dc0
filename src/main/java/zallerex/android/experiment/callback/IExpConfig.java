/*
 * Implemented by the app: getEnvUrl names the config server, and experiment events reach the app
 * as ValidExp through reportEvent.
 */
package zallerex.android.experiment.callback;

import zallerex.android.experiment.service.ValidExp;

/**
 * What the app tells the experiment engine: its version, the server of the configs, and where the
 * engine's events go.
 */
public interface IExpConfig {
    String getVersion();

    String getEnvUrl();

    void reportEvent(ValidExp validExp);
}
