/*
 * Declares one operation, decode, which reads from an ArchiveData and may fail with
 * ArchiveException.
 */
package com.dianping.archive;

public interface Decoder<T>
{

    public abstract void decode(ArchiveData archivedata) throws ArchiveException;
}
