/*
 * Declares two reporting entry points that differ only by the tag argument; customMap is a raw
 * Map, so its key and value types are unchecked.
 */
package com.sankuai.meituan.skyeye.library.core;

import java.util.Map;

/**
 * Takes the business events of the app's modules: a category (the business), an action (the
 * event), a label (what happened) and the event's own values; a tagged event also carries a
 * readable tag.
 */
public interface ISkyeyeMonitor {
    void reportEvent(String category, String action, String label, Map customMap);

    void reportEventWithTag(String tag, String category, String action, String label, Map customMap);
}
