/*
 * Holds one page's name and a map from string keys to per-key value maps. The map is a
 * ConcurrentHashMap, so several threads may use it, and it rejects null keys and values.
 */
package com.meituan.android.common.statistics.tag;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tag 节点数据
 */
final class TagNode {

    private String pageName;

    private Map<String, Map<String, Object>> dataNode;

    public TagNode(String pageName) {
        this.pageName = pageName;
        dataNode = new ConcurrentHashMap<String, Map<String, Object>>();
    }

    void setPageName(String pageName) {
        this.pageName = pageName;
    }

    String getPageName() {
        return pageName;
    }

    /**
     * Returns the live map, so callers' changes land directly in this node.
     */
    Map<String, Map<String, Object>> getDataNode() {
        return dataNode;
    }
}
