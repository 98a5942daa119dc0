/*
 * Holds string keys for log entries on a single instance. Most keys are private constants set by
 * their initializers. Five are blank finals assigned in the static block, and those five are the
 * only keys exposed, each through an instance getter on INSTANCE.
 */
package com.zallerex.mobikeapp.event;

import org.jetbrains.annotations.NotNull;

public final class ZallerexLogKeys {
    /**
     * The sole instance, created in the static block; the private constructor keeps other code
     * from making more.
     */
    public static final ZallerexLogKeys INSTANCE;

    @NotNull
    private static final String BIKE_ID_KEY = "zallerex_bike_id";
    @NotNull
    private static final String CURRENT_SYSTEM_TIME_KEY = "zallerex_current_system_time";
    @NotNull
    private static final String ENTITY_STATUS_KEY;
    @NotNull
    private static final String ERROR_KEY = "error";
    @NotNull
    private static final String FLOW_STEP_KEY = "zallerex_flow_step";
    @NotNull
    private static final String GEEK_EXP_KEY;
    @NotNull
    private static final String GEEK_EXP_START_KEY;
    @NotNull
    private static final String GEO_FENCE_RESULT_KEY = "zallerex_check_geo_fence_result";
    @NotNull
    private static final String LATITUDE_KEY = "zallerex_latitude";
    @NotNull
    private static final String LOCATE_TIME_KEY = "zallerex_locate_time";
    @NotNull
    private static final String LOCATION_ACCESS_OPEN_KEY = "zallerex_is_location_access_open";
    @NotNull
    private static final String LOCATION_OPEN_KEY = "zallerex_is_location_open";
    @NotNull
    private static final String LOCATION_PROVIDER_KEY = "zallerex_location_provider";
    @NotNull
    private static final String LONGITUDE_KEY = "zallerex_longitude";
    @NotNull
    private static final String MACADDRESS_KEY = "zallerex_macaddress";
    @NotNull
    private static final String MACADDRESS_LEGAL_KEY = "zallerex_is_macaddress_legal";
    @NotNull
    private static final String ORDER_ID_KEY = "zallerex_order_id";
    @NotNull
    private static final String REQUEST_LOCATION_DURATION_KEY = "zallerex_request_location_duration";
    @NotNull
    private static final String RESERVE_1_KEY;
    @NotNull
    private static final String RESERVE_2_KEY = "zallerex_reserve_2";
    @NotNull
    private static final String RESERVE_3_KEY = "zallerex_reserve_3";
    @NotNull
    private static final String STATUS_CODE_KEY = "zallerex_status_code";
    @NotNull
    private static final String USER_ID_KEY;
    @NotNull
    private static final String WHITELIST_DEVICE_KEY = "zallerex_is_whitelist_device";
    @NotNull
    private static final String RENEW_ORDER_ID_KEY = "zallerex_unlockpkg_renew_old_orderid";

    private ZallerexLogKeys() {
    }

    /**
     * The getters are instance methods, so callers go through INSTANCE, as in
     * INSTANCE.getUserIdKey().
     */
    @NotNull
    public final String getEntityStatusKey() {
        return ENTITY_STATUS_KEY;
    }

    @NotNull
    public final String getUserIdKey() {
        return USER_ID_KEY;
    }

    @NotNull
    public final String getReserve1Key() {
        return RESERVE_1_KEY;
    }

    @NotNull
    public final String getGeekExpKey() {
        return GEEK_EXP_KEY;
    }

    @NotNull
    public final String getGeekExpStartKey() {
        return GEEK_EXP_START_KEY;
    }

    static {
        // Assignment order here does not matter because the constructor reads no fields, but each
        // blank final must be assigned exactly once in this block.
        INSTANCE = new ZallerexLogKeys();
        ENTITY_STATUS_KEY = "zallerex_entity_status";
        USER_ID_KEY = "zallerex_user_id";
        RESERVE_1_KEY = "zallerex_reserve_1";
        GEEK_EXP_KEY = "VALUE_GEEK_EXP";
        GEEK_EXP_START_KEY = "VALUE_GEEK_EXP_START";
    }
}
