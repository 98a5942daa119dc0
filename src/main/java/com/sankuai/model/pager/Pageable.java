package com.sankuai.model.pager;

/**
 * A non-List page type that Pager can count and merge into earlier pages.
 */
public interface Pageable<D> {
    public int size();

    /**
     * Called on the accumulated page with each newly loaded one; the return value is ignored.
     */
    public Pageable<D> merge(Pageable<D> another);
}
