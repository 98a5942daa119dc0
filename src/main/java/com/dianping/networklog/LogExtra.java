/*
 * A mutable map of field name to value, empty until a caller fills it in.
 */
package com.dianping.networklog;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra fields an upload of a log file carries to the server beside the file itself.
 */
class LogExtra {
    final Map<String, String> fields = new HashMap<>();
}
