/*
 * Declares a check that inspects a file and reports whether it is locked, with an integer code.
 */
package com.sankuai.meituan.location.collector.io;

import java.io.File;

public interface FileProbe {
    ProbeResult probe(File file);

    class ProbeResult {
        public boolean locked;
        public int code;

        public ProbeResult(boolean locked, int code) {
            this.locked = locked;
            this.code = code;
        }
    }
}
