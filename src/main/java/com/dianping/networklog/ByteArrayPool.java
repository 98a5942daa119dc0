/*
 * Recycles byte arrays within a byte budget. put adds an array to an insertion-ordered list and to
 * a length-sorted list, then drops the oldest arrays while the summed length exceeds maxSize.
 * obtain removes and returns the smallest pooled array at least as long as asked for, or allocates
 * a new one.
 */
package com.dianping.networklog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 字节池，用于管理实现短期缓存，避免重复申请内存
 */
public class ByteArrayPool {
    
    /**
     * Compares by length only, which keeps sortedEntries in ascending length order for
     * binarySearch.
     */
    protected static final Comparator<byte[]> sizeComparator = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            return lhs.length - rhs.length;
        }
    };
    
    private final int maxSize;
    
    private List<byte[]> entries = new LinkedList<byte[]>();
    
    private List<byte[]> sortedEntries = new ArrayList<byte[]>(64);
    
    private int totalSize = 0;
    
    public ByteArrayPool(int maxSize) {
        this.maxSize = maxSize;
    }
    
    private synchronized void evict() {
        while (totalSize > maxSize) {
            byte[] pop = entries.remove(0);
            sortedEntries.remove(pop);
            totalSize -= pop.length;
        }
    }
    
    public synchronized void put(byte[] buffer) {
        if (buffer == null || buffer.length > maxSize) {
            return;
        }
        entries.add(buffer);
        int pos = Collections.binarySearch(sortedEntries, buffer, sizeComparator);
        if (pos < 0) {
            // A miss encodes the insertion point as -(point)-1, so for example -3 becomes index 2.
            pos = -pos - 1;
        }
        sortedEntries.add(pos, buffer);
        totalSize += buffer.length;
        evict();
    }
    
    public synchronized byte[] obtain(int size) {
        for (int i = 0; i < sortedEntries.size(); i++) {
            byte[] buffer = sortedEntries.get(i);
            // Scanning in ascending order picks the smallest fit; holding 16- and 64-byte arrays,
            // obtain(20) returns the 64-byte one and lowers totalSize by 64.
            if (buffer.length >= size) {
                totalSize -= buffer.length;
                sortedEntries.remove(i);
                entries.remove(buffer);
                return buffer;
            }
        }
        return new byte[size];
    }

}
