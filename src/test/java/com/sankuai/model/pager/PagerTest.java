/*
 * Exercises Pager against an in-memory PageSource that serves consecutive integers. The tests
 * check how pages accumulate, when paging stops with and without a known total, and how an
 * unspecified origin is resolved. Numbers keeps the offset and limit the pager sets on it, and
 * every origin passed to load, so the tests can read the pager's requests back directly.
 */
package com.sankuai.model.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sankuai.model.Request;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PagerTest {

    /** Serves the numbers 0..size-1 in pages; total is reported only when known. */
    private static class Numbers implements PageSource<List<Integer>> {
        final int size;
        final boolean knowsTotal;
        /**
         * Set by the pager before each load; load serves the range from offset up to min(size,
         * offset + limit).
         */
        int offset;
        int limit;
        /**
         * One entry per load call, in call order.
         */
        final List<Request.Origin> origins = new ArrayList<>();

        Numbers(int size, boolean knowsTotal) {
            this.size = size;
            this.knowsTotal = knowsTotal;
        }

        public void setOffset(int offset) { this.offset = offset; }
        public void setLimit(int limit) { this.limit = limit; }
        /**
         * Zero stands for an unknown total, so the pager has to detect the end from a short page.
         */
        public int getTotal() { return knowsTotal ? size : 0; }
        public boolean hasLocalData() { return false; }

        public List<Integer> load(Request.Origin origin) {
            origins.add(origin);
            List<Integer> page = new ArrayList<>();
            // Example: size 15, offset 10, limit 10 gives 10..14, the short page of five that the
            // second half of the first test expects.
            for (int i = offset; i < Math.min(size, offset + limit); i++) {
                page.add(i);
            }
            return page;
        }
    }

    @Test
    public void pagesAreAppendedUntilTheTotalOrAShortPage() throws Exception {
        Numbers known = new Numbers(20, true);
        // Page size 10 over 20 known items: the first load returns 10 items and more remain; after
        // the second load the data reaches the total of 20.
        Pager<List<Integer>> pager = new Pager<>(known, Request.Origin.NET, 10);
        assertEquals(10, pager.loadNext().size());
        assertTrue(pager.getHasNext());
        pager.loadNext();
        assertFalse(pager.getHasNext());
        assertEquals(20, pager.getData().size());
        assertEquals(Integer.valueOf(19), pager.getData().get(19));

        // Without a total, a full first page of 10 still leaves hasNext true, and only the 5-item
        // second page ends paging. The offset then reads 20, advanced by the limit on each load
        // rather than by the 5 items returned.
        Numbers unknown = new Numbers(15, false);
        Pager<List<Integer>> pager2 = new Pager<>(unknown, Request.Origin.NET, 10);
        pager2.loadNext();
        assertTrue(pager2.getHasNext());
        assertEquals(5, pager2.loadNext().size());
        assertFalse(pager2.getHasNext());
        assertEquals(20, pager2.getOffset());
    }

    @Test
    public void theFirstPageKeepsOnlyItsOwnItems() throws Exception {
        Pager<List<Integer>> pager = new Pager<>(new Numbers(20, true), Request.Origin.NET, 10);
        // first is checked after the second load, so its size of 10 shows the returned page is a
        // separate list from getData, which grows to 20.
        List<Integer> first = pager.loadNext();
        pager.loadNext();
        assertEquals(10, first.size());
        assertEquals(20, pager.getData().size());
    }

    @Test
    public void anUnspecifiedOriginAsksTheNetworkWhenNothingIsKept() {
        Numbers source = new Numbers(5, true);
        // The fourth argument 2 ends up as the source's offset and 3 as its limit by the time
        // resolveOrigin returns. Because hasLocalData is false, UNSPECIFIED resolves to NET.
        Pager<List<Integer>> pager = new Pager<>(source, Request.Origin.UNSPECIFIED, 3, 2);
        assertEquals(Request.Origin.NET, pager.resolveOrigin());
        assertEquals(2, source.offset);
        assertEquals(3, source.limit);
    }
}
