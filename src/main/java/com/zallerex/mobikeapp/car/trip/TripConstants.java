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

    // Taxi: no trip yet (the presenter's start value, an empty order id), as STATUS_NONE.
    public static final int STATUS_IDLE = STATUS_NONE;

    // Taxi: order created, no driver yet (loaded right after the order is made; assigning panel): the not-yet-ongoing 0.
    public static final int STATUS_PICKUP = STATUS_0;

    // Taxi driver accepted: 1 and 11 stand side by side in every ongoing set, both show "accepted".
    public static final int ACCEPTED = STATUS_1;

    public static final int ACCEPTED_ALT = STATUS_11;

    // Taxi driver set out: the next ongoing payable code after accepting (group 2, 3; 2 chosen).
    public static final int SET_OUT = STATUS_2;

    // Taxi driver waits at the pick-up point (readyTime), as READY_WAIT.
    public static final int ARRIVING = STATUS_4;

    // Taxi ride started: 5 is ongoing but no longer payable.
    public static final int START = STATUS_5;

    public static final int STATUS_ON_TRIP = STATUS_5;

    // Taxi fare due (the meter panel shows the fee): EndNeedPay's 6, carpool's NEED_PAY.
    public static final int STATUS_WAIT_PAY = STATUS_6;

    // Ride over (stops the wait timer; a cancel reloads with it; checked before the unpaid 6 and
    // paying 7): EndPaid group, 10 chosen (7 PAYING, 8 PAID).
    public static final int ARRIVED = STATUS_10;

    // Paid trip: EndPaid group (7 is PAYING; 8 chosen).
    public static final int STATUS_PAID = STATUS_8;

    public static final int STATUS_END_PAID = STATUS_8;

    // Taxi "paying" message, as carpool's PAYING.
    public static final int STATUS_INVOICE = STATUS_7;

    // Taxi meter (manual) panel: ongoing, not payable, not START (group 21, 22).
    public static final int STATUS_RATING = STATUS_21;

    public static final int STATUS_RATED = STATUS_22;

    // Taxi in-progress panel (driver on the way or waiting): the isPayable codes.
    public static final java.util.List<Integer> PAY_STATUSES = java.util.Arrays.asList(STATUS_1, STATUS_11, STATUS_2, STATUS_3, STATUS_4);

    // Carpool cancel after payment, refunded (shown as paid cancel): carpool cancel group 18 to 20, 18 chosen.
    public static final int STATUS_REFUND_CANCEL = STATUS_18;

    // Carpool result header "sure pool": the result screen's end codes 15 to 17, first two chosen.
    public static final int STATUS_POOL_CONFIRMED = STATUS_15;

    public static final int STATUS_POOL_MATCHED = STATUS_16;

    // Premier car: the same codes as the taxi's.
    public static final int STATE_LOADING = STATUS_IDLE;

    public static final int STATE_DONE = STATUS_PICKUP;

    public static final int STATE_ACCEPTED = ACCEPTED;

    public static final int STATE_DRIVER_ASSIGNED = ACCEPTED_ALT;

    public static final int STATE_SET_OUT = SET_OUT;

    public static final int STATE_ARRIVING = ARRIVING;

    public static final int STATE_STARTED = START;

    public static final int STATE_UNPAID = STATUS_WAIT_PAY;

    public static final int STATE_PAYING = PAYING;

    public static final int STATE_FINISHED = ARRIVED;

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
