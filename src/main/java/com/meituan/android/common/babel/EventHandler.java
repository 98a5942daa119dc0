/*
 * Defines one callback that receives each event as a map of named values.
 */
package com.meituan.android.common.babel;

import java.util.Map;

/**
 * Handles the dispatched events of one type.
 */
public interface EventHandler {
    void handle(Map<String, Object> event);
}
