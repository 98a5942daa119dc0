// Stand-in for the metrics SDK's lifecycle (com.meituan.metrics.lifecycle): told when the app
// comes to the front or goes to the back.
package com.meituan.metrics.lifecycle;

public interface ForegroundListener {
    void onForeground();

    void onBackground();
}
