package com.zallerex.mobikeapp.car.trip;

public final class TripConstants {
    // Trip status codes
    public static final int STATUS_NONE = -1;

    public static final int STATUS_0 = 0;

    public static final int STATUS_1 = 1;

    public static final int STATUS_2 = 2;

    public static final int STATUS_3 = 3;

    public static final int STATUS_4 = 4;

    public static final int STATUS_5 = 5;

    public static final int STATUS_6 = 6;

    public static final int STATUS_7 = 7;

    public static final int STATUS_8 = 8;

    public static final int STATUS_9 = 9;

    public static final int STATUS_10 = 10;

    public static final int STATUS_11 = 11;

    public static final int STATUS_12 = 12;

    public static final int STATUS_13 = 13;

    public static final int STATUS_14 = 14;

    public static final int STATUS_15 = 15;

    public static final int STATUS_16 = 16;

    public static final int STATUS_17 = 17;

    public static final int STATUS_18 = 18;

    public static final int STATUS_19 = 19;

    public static final int STATUS_20 = 20;

    public static final int STATUS_21 = 21;

    public static final int STATUS_22 = 22;

    // Carpool statuses by the screen CarRouteActivity opens for each (6 pay; 0, 1, 7, 21 detail;
    // 9, 15 to 20 result) and by the end types and payable set below.
    public static final int INIT = STATUS_0;

    public static final int SHOW_PAY = STATUS_1;

    public static final int PAYING = STATUS_7;

    public static final int NEED_PAY = STATUS_6;

    public static final int NEED_CONFIRM = STATUS_21;

    public static final int CANCELED = STATUS_9;

    public static final int CANCELED_Q = STATUS_18;

    public static final int CANCELED_R = STATUS_19;

    public static final int CANCELED_S = STATUS_20;

    public static final int SHOW_RESULT_T = STATUS_15;

    public static final int SHOW_RESULT_U = STATUS_16;

    public static final int SHOW_RESULT_V = STATUS_17;

    // The driver waits at the pick-up point (readyTime): the last code before the start that
    // isPayable still accepts (1 to 4), as 5 is ongoing but started.
    public static final int READY_WAIT = STATUS_4;

    // A cancelled trip that still owed and is now paid: the one code toTripEndType calls CanceledPaid.
    public static final int STATUS_CANCELED_PAID = STATUS_14;

    public static final TripConstants INSTANCE;

    private TripConstants() {
    }

    /**
     * Maps a status to its end type; null and any code not listed (including STATUS_NONE) give
     * Other. Both 12 and 13 give CanceledNeedPay.
     */
    public final TripEndType toTripEndType(Integer status) {
        TripEndType tripEndType = TripEndType.Other;
        if (status != null && status.intValue() == STATUS_13 || status != null && status.intValue() == STATUS_12) {
            tripEndType = TripEndType.CanceledNeedPay;
        } else if (status != null && status.intValue() == STATUS_14) {
            tripEndType = TripEndType.CanceledPaid;
        } else if (status != null && status.intValue() == STATUS_9) {
            tripEndType = TripEndType.Canceled;
        } else if (status != null && status.intValue() == STATUS_6) {
            tripEndType = TripEndType.EndNeedPay;
        } else if (status != null && status.intValue() == STATUS_7 || status != null && status.intValue() == STATUS_15 || status != null && status.intValue() == STATUS_16 || status != null && status.intValue() == STATUS_17 || status != null && status.intValue() == STATUS_8 || status != null && status.intValue() == STATUS_10) {
            tripEndType = TripEndType.EndPaid;
        }
        return tripEndType;
    }

    /**
     * True only for codes 1, 2, 3, 4, 5, 11, 21 and 22; null gives false.
     */
    public final boolean isOngoing(Integer status) {
        if (!(status != null && status.intValue() == STATUS_1 || status != null && status.intValue() == STATUS_11 || status != null && status.intValue() == STATUS_2 || status != null && status.intValue() == STATUS_3 || status != null && status.intValue() == STATUS_4 || status != null && status.intValue() == STATUS_5 || status != null && status.intValue() == STATUS_21 || status != null && status.intValue() == STATUS_22)) {
            return false;
        }
        return true;
    }

    /**
     * Same set as isOngoing plus STATUS_0, so a trip at 0 is not finished but not ongoing.
     */
    public final boolean isNotFinished(Integer status) {
        if (!(status != null && status.intValue() == STATUS_0 || status != null && status.intValue() == STATUS_1 || status != null && status.intValue() == STATUS_11 || status != null && status.intValue() == STATUS_2 || status != null && status.intValue() == STATUS_3 || status != null && status.intValue() == STATUS_4 || status != null && status.intValue() == STATUS_5 || status != null && status.intValue() == STATUS_21 || status != null && status.intValue() == STATUS_22)) {
            return false;
        }
        return true;
    }

    /**
     * A subset of the ongoing codes: 5, 21 and 22 are ongoing but not payable. Null gives false.
     */
    public final boolean isPayable(Integer status) {
        if (!(status != null && status.intValue() == STATUS_1 || status != null && status.intValue() == STATUS_11 || status != null && status.intValue() == STATUS_2 || status != null && status.intValue() == STATUS_3 || status != null && status.intValue() == STATUS_4)) {
            return false;
        }
        return true;
    }

    static {
        TripConstants tripConstants = new TripConstants();
        INSTANCE = tripConstants;
    }
}
