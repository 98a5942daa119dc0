/*
 * Holds the reporting config as plain fields: the tags never reported, and for each category the
 * log types it covers and the path its logs are posted to.
 */
package com.meituan.android.common.kitefly;

import java.util.List;

/**
 * 上报配置：不上报的标签（black_list），以及各分类的日志类型与上报路径（category_list）。
 */
class ConfigBean {
    List<String> black_list;
    List<Category> category_list;

    static class Category {
        /** The category a log of one of these types is reported under. */
        String category;
        /** The path the category's logs are posted to. */
        String path;
        /** The log types (tags) of the category. */
        List<String> type;
    }
}
