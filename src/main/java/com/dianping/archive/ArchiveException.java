/*
 * A checked exception that carries only a message and no cause.
 */
package com.dianping.archive;

/**
 * An archive that can't be read as its decoder expects.
 */
public class ArchiveException extends Exception {

    public ArchiveException(String message) {
        super(message);
    }
}
