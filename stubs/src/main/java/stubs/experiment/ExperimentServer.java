// Stand-in for the experiments (A/B test) service, which can't be had here: a small HTTP server on 127.0.0.1.
package stubs.experiment;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.LocalServer;

/**
 * Keeps the experiment configs it is given (each a JSON object with its factorTag and abtestExp)
 * and answers the config list (a GET of api/v2/api/abtestConfig.do, for any app version) with all
 * of them as a JSON array; any other path is not found. Start it, then point the setting
 * exp.url (a system property) at base().
 */
public final class ExperimentServer extends LocalServer {
    public static final String SETTING = "exp.url";

    private final List<String> configs = new ArrayList<>();

    /** Adds an experiment config, a JSON object. */
    public synchronized void addConfig(String config) {
        configs.add(config);
    }

    @Override
    protected void respond(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())
                && exchange.getRequestURI().getPath().endsWith("/api/v2/api/abtestConfig.do")) {
            synchronized (this) {
                sendJson(exchange, 200, "[" + String.join(",", configs) + "]");
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }
}
