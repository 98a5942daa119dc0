/*
 * Wraps the Babel logging library behind a lazily created singleton. The first getInstance call
 * creates the instance and initializes Babel with the given context. report then sends a map of
 * details under a tag.
 */
package com.meituan.android.common.locate.babel;

import android.content.Context;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;

import java.util.concurrent.ConcurrentHashMap;

public class BabelReporter {

    private volatile static BabelReporter instance;

    private BabelReporter() {
    }

    /**
     * Double-checked locking on the volatile field makes Babel.init run only once, on the first
     * call; later contexts are ignored.
     */
    public static BabelReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (BabelReporter.class) {
                if (instance == null) {
                    instance = new BabelReporter();
                    Babel.init(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once, so callers must check for null before
     * reporting.
     */
    public static BabelReporter getExistingInstance() {
        return instance;
    }

    /**
     * The tag names the log and also sets its tag field.
     */
    public void report(String tag, ConcurrentHashMap map) {
        Babel.reportLog(new Log.Builder(tag)
                .tag(tag)
                .details(map)
                .token("YOUR_BABEL_TOKEN")
                .build());
    }

}
