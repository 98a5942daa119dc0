/*
 * Fence-area codes for scooters, each kept as an int and as a String holding the same decimal
 * digits, plus three layer id strings.
 */
package com.zallerex.mobikeapp.data;

public interface EScooterFenceType {
    int OPERATION_AREA_VALUE = 1;
    String OPERATION_AREA = "1";

    int PARKING_AREA_VALUE = 2;
    String PARKING_AREA = "2";

    int NO_PARKING_AREA_VALUE = 4;
    String NO_PARKING_AREA = "4";

    String OPERATION_LAYER_ID = "60";
    String PARKING_LAYER_ID = "61";
    String NON_PARKING_LAYER_ID = "62";

    /**
     * Companion repeats every interface constant with the same values. Nothing links the two
     * copies, so a change to one must be made to the other by hand.
     */
    static final class Companion {
        private Companion() {}
        static final Companion INSTANCE = new Companion();

        public static final int OPERATION_AREA_VALUE = 1;
        public static final String OPERATION_AREA = "1";
        public static final int PARKING_AREA_VALUE = 2;
        public static final String PARKING_AREA = "2";
        public static final int NO_PARKING_AREA_VALUE = 4;
        public static final String NO_PARKING_AREA = "4";
        public static final String OPERATION_LAYER_ID = "60";
        public static final String PARKING_LAYER_ID = "61";
        public static final String NON_PARKING_LAYER_ID = "62";
    }

    static final Companion COMPANION = Companion.INSTANCE;
}
