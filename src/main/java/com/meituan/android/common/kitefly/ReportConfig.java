package com.meituan.android.common.kitefly;

/**
 * Holds the default config JSON, with an empty black_list and an empty category_list, and a static
 * slot for the parsed config.
 */
public class ReportConfig {

    static String defaultConfig = "{\n" +
            "    \"black_list\": [],\n" +
            "    \"category_list\" : [\n" +
            "    \n" +
            "    ]\n" +
            "}";

    static ConfigBean config;
}
