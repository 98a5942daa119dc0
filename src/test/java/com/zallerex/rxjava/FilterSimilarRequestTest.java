/*
 * Checks that disposing the subscriber of filterSimilarRequest also unsubscribes from its
 * upstream, leaving no observer on the subject.
 */
package com.zallerex.rxjava;

import static org.junit.Assert.assertFalse;

import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import org.junit.Test;

public class FilterSimilarRequestTest {

    @Test
    public void disposingTheSubscriberStopsTheSource() {
        PublishSubject<Integer> source = PublishSubject.create();

        RxUtilsKtKt.filterSimilarRequest(source, (a, b) -> a.equals(b), Single::just, e -> kotlin.Unit.INSTANCE, null)
                .test().dispose();

        assertFalse(source.hasObservers());
    }
}
