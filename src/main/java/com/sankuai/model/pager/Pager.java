/*
 * Loads a paged source one page at a time and gathers the pages into one result. Each loadNext
 * pushes the current offset and page size into the shared PageSource and loads a page. It adds the
 * page to data, either as a List copy or as a Pageable merged in place, then advances offset and
 * works out hasNext again from the source's total or the page's length. loadNext is synchronized
 * because offset, data and hasNext change together. Calling it after hasNext turns false throws.
 */
package com.sankuai.model.pager;

import com.sankuai.model.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class Pager<T> {
    public T getData() {
        return data;
    }

    public PageSource<T> getLoader() {
        return loader;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    /**
     * Lets a caller open or close paging by hand; loadNext checks only this flag before loading.
     */
    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public int getOffset() {
        return offset;
    }

    private T data;
    private final PageSource<T> loader;
    private final Request.Origin origin;

    private int pageSize;
    private int offset;
    /**
     * Starts true so the first loadNext runs before anything is known about the total.
     */
    private boolean hasNext = true;
    private boolean countByItems = false;


    public Pager(PageSource<T> loader, Request.Origin origin, int pageSize) {
        this(loader, origin, pageSize, 0);
    }

    public Pager(PageSource<T> loader, Request.Origin origin, int pageSize, int offset) {
        this.loader = loader;
        this.origin = origin;
        this.pageSize = pageSize;
        // A start offset lets paging resume partway; e.g. offset 40 with pageSize 20 makes the
        // first load ask for items from 40.
        this.offset = offset;
    }

    /**
     * For UNSPECIFIED, primes the source with the current offset and page size, then picks LOCAL
     * if it already holds data, else NET.
     */
    public Request.Origin resolveOrigin() {
        if (origin == Request.Origin.UNSPECIFIED) {
            // Offset and limit are set first so hasLocalData answers for the page about to be
            // loaded, not for the last one set.
            loader.setOffset(offset);
            loader.setLimit(pageSize);
            return loader.hasLocalData() ? Request.Origin.LOCAL : Request.Origin.NET;
        }
        return origin;
    }



    /**
     * 加载下一页
     *
     * @return 加载到的列表，注意：这不是所有已加载到的数据
     * @throws java.io.IOException
     */
    public synchronized T loadNext() throws IOException {
        if (!getHasNext()) {
            // Callers must check getHasNext first; there is no page past the end.
            throw new IllegalStateException("Doesn't have next");
        }

        // The source is stateful, so offset and limit must be reset before every load.
        loader.setOffset(offset);
        loader.setLimit(pageSize);

        T result = loader.load(origin);
        int totalCount = loader.getTotal();
        // A null page ends paging; offset and data stay unchanged.
        if (result == null) {
            hasNext = false;
        } else {
            int realSize;
            if (result instanceof List) {
                realSize = ((List) result).size();
                // The accumulator starts as a copy of the first page, so later pages are appended
                // without touching the returned page.
                if (data == null) {
                    data = (T) new ArrayList((List) result);
                } else {
                    ((List) data).addAll((List) result);
                }
            } else if (result instanceof Pageable) {
                realSize = ((Pageable) result).size();
                if (data == null) {
                    // A Pageable first page becomes the accumulator itself, so later merges also
                    // change the object the first call returned.
                    data = result;
                } else {
                    ((Pageable) data).merge((Pageable) result);
                }
            } else {
                // Any other page type throws before offset or hasNext move, so a later call asks
                // for the same page again.
                throw new IllegalStateException("D must be a List or Pageable");
            }

            // Default advances by pageSize even if fewer items came back, e.g. offset 0, pageSize
            // 20, 15 items gives offset 20; with countByItems it gives 15.
            if (countByItems) {
                offset += realSize;
            } else {
                offset += pageSize;
            }

            // A positive total decides hasNext; otherwise a short page ends paging and a full page
            // keeps it true.
            if (totalCount > 0) {
                // E.g. total 45, pageSize 20: offsets 20 and 40 keep hasNext true, and offset 60
                // after the third page ends it.
                hasNext = offset < totalCount;
            } else if (realSize < pageSize) {
                hasNext = false;
            }
        }
        return result;
    }

}
