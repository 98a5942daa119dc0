// Stand-in for the group's linker SDK (dianping.com.nvlinker): the host app's hook that log lines
// are also handed to; none until the app sets one.
package dianping.com.nvlinker;

public abstract class NvLinkerConfig {

    public static volatile boolean debug;

    private static volatile NvLinkerConfig instance;

    public static NvLinkerConfig getInstance() {
        return instance;
    }

    public static void setInstance(NvLinkerConfig config) {
        instance = config;
    }

    public abstract void logEvent(String tag, boolean cacheData, long requestTime, String threadName, long logTime,
                                  long threadId, int level, String[] tags);
}
