/*
 * Data holder for one tag's sampling rule, parsed from the babel Horn configuration.
 */
package com.meituan.android.common.babel;

import java.util.ArrayList;
import java.util.List;

/**
 * 采样配置
 */
class SampleConfig {
    DirectConfig direct;

    static class DirectConfig {
        boolean toggle;
        int sampleRateType;
        boolean userSampleRate;
        int countSampleRate;

        List<String> processBlacklist = new ArrayList<String>();
    }
}
