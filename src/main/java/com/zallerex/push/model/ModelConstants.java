/*
 * Keeps the reservation id list in one ReservationConstants object created at class
 * initialization; the interface constant reservationConstants refers to that same object.
 */
package com.zallerex.push.model;

import java.util.List;

import kotlin.collections.CollectionsKt;

public interface ModelConstants {

    final class ReservationConstants {
        /**
         * Kotlin's listOf with one element gives a read-only list, here [12].
         */
        private static final List<Integer> reservationIds = CollectionsKt.listOf(12);

        public final List<Integer> getReservationIds() {
            return reservationIds;
        }

        static final ReservationConstants INSTANCE;

        private ReservationConstants() {

        }

        static {
            ReservationConstants holder = new ReservationConstants();
            INSTANCE = holder;
        }
    }

    static final ReservationConstants reservationConstants = ReservationConstants.INSTANCE;
}
