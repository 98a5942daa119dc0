/*
 * Wraps archive bytes. A null array becomes an empty one, so getData never returns null.
 */
package com.dianping.archive;

/**
 * The bytes of an archive that a decoder reads.
 */
public class ArchiveData {
    private final byte[] data;

    public ArchiveData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getData() {
        return data;
    }
}
