/*
 * Sets out what Pager needs from a source. Pager calls setOffset and setLimit before each load,
 * then reads getTotal to decide whether more pages remain.
 */
package com.sankuai.model.pager;

import com.sankuai.model.Request;

import java.io.IOException;

/**
 * A source of pages for Pager: set where the page starts and how long it is, then load it.
 */
public interface PageSource<T> {

    void setOffset(int offset);

    void setLimit(int limit);

    /** The number of items in all pages, or 0 when the source does not know it. */
    int getTotal();

    T load(Request.Origin origin) throws IOException;

    boolean hasLocalData();
}
