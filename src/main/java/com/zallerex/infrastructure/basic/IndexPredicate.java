/*
 * Answers true or false for a tab's position; TabView.update asks it.
 */
package com.zallerex.infrastructure.basic;

/**
 * A yes or no for each position of a list of pages, e.g. whether a tab shows its red point.
 */
public interface IndexPredicate {
    boolean test(int position);
}
