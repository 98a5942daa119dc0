// Stand-in for the group's common utils: whether a list holds nothing.
package com.sankuai.common.utils;

import java.util.Collection;

public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
