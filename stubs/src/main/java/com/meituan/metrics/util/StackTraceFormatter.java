// Stand-in for the metrics SDK's util (com.meituan.metrics.util): stack traces as text.
package com.meituan.metrics.util;

import java.util.List;

public class StackTraceFormatter {

    public static String format(List<StackTraceElement[]> stackTraces) {
        if (stackTraces == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement[] trace : stackTraces) {
            if (trace == null) {
                continue;
            }
            for (StackTraceElement element : trace) {
                sb.append("at ").append(element).append('\n');
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
