/*
 * Keeps an ordered list of page nodes, each holding its own data map, and tracks the most recently
 * added node as current. Pages are appended by add, and removeToLast cuts the list back from the
 * first node with a given page name. Lookups by name scan from the start and stop at the first
 * equal page name.
 */
package com.meituan.android.common.statistics.tag;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Tag 数据列表
 */
final class TagList {

    // 节点列表
    private List<TagNode> nodeList = new ArrayList<TagNode>();

    // 当前结点
    private TagNode current;

    public TagList() {}

    /**
     * 添加一个节点
     * @param pageName 节点名称
     */
    void add(String pageName) {
        // Duplicate names are allowed, and get and contains then find only the earliest one.
        current = new TagNode(pageName);
        nodeList.add(current);
    }

    TagNode get(int index) {
        return nodeList.get(index);
    }

    TagNode get(String pageName) {
        if (pageName == null) return null;
        for (TagNode list : this.nodeList) {
            if (pageName.equals(list.getPageName())) {
                return list;
            }
        }
        return null;
    }

    TagNode getCurrent() {
        return current;
    }

    boolean contains(String pageName) {
        if (pageName == null) return  false;
        for (TagNode list : this.nodeList) {
            if (pageName.equals(list.getPageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first node named pageName and every node after it; e.g. with pages A,B,C and
     * pageName B, start is 1, so B and C go and A stays. An unknown or null name sets start to
     * size, so nothing is removed.
     */
    void removeToLast(String pageName) {
        TagNode tagNode = get(pageName);
        int start = 0;
        if (tagNode == null) {
            start = nodeList.size();
        } else {
            start = nodeList.indexOf(tagNode);
        }
        LinkedList<TagNode> list = new LinkedList<TagNode>();
        for (int i = start; i < nodeList.size(); i++) {
            list.add(nodeList.get(i));
        }

        // TagNode does not override equals, so removeAll matches by identity and removes only
        // these collected node instances.
        nodeList.removeAll(list);
    }

    int size() {
        return nodeList.size();
    }
}
