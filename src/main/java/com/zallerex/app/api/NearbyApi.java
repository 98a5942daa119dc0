/*
 * Declares the Retrofit POST for the nearby-bike lookup, sending each argument as a form field. A
 * static helper fills omitted arguments with defaults selected by a bitmask, then calls the
 * interface method.
 */
package com.zallerex.app.api;

import com.zallerex.app.api.response.NearbyInfo;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 自行车附近接口
 */

public interface NearbyApi {
    /**
     * 获取附近自行车信息
     * @param userId 用户id（默认null）
     * @param cityCode 城市代码（默认null）
     * @param latitude 纬度（默认null）
     * @param longitude 经度（默认null）
     * @param distanceToShow 显示范围（默认500）
     * @param bikesToShow 显示自行车数量（默认50）
     * @param bikeType 自行车类型（默认0）
     * @param showMode showMode（默认1）
     * @param mplMode mplMode（默认0）
     * @return NearbyInfo
     */
    @FormUrlEncoded
    @POST("api/nearby/v4/nearbyBikeInfo")
    Observable<Response<NearbyInfo>> nearBy(
            @Field("userid") String userId,
            @Field("citycode") String cityCode,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("scope") int distanceToShow,
            @Field("bikenum") int bikesToShow,
            @Field("biketype") int bikeType,
            @Field("showmode") int showMode,
            @Field("mplmode") int mplMode);

    /**
     * Default-argument entry point; the caller passes the interface instance explicitly as
     * thisObj.
     */
    final class NearbyApiDefaults {
        @FormUrlEncoded
        @POST("api/nearby/v4/nearbyBikeInfo")
        public static Observable nearBy(NearbyApi thisObj, String userId,
                               String cityCode, String latitude, String longitude, int distanceToShow,
                               int bikesToShow, int bikeType, int showMode, int mplMode, int mask2, Object o) {
            // A non-null trailing object marks a super call, which this helper rejects by
            // throwing.
            if (o != null) {
                throw new UnsupportedOperationException("Super calls with default " +
                        "arguments not supported in this target, function: nearBy");
            }

            // Each mask bit replaces one argument in order: 1, 2, 4 and 8 send null for userid,
            // citycode, latitude and longitude; 16 sends scope 500, 32 bikenum 50, 64 biketype 0,
            // 128 showmode 1 and 256 mplmode 0. With mask 48 the caller's coordinates are kept and
            // scope 500 and 50 bikes are sent.
            return thisObj.nearBy(
                    (mask2 & 1) != 0 ? (String) null : userId,
                    (mask2 & 2) != 0 ? (String) null : cityCode,
                    (mask2 & 4) != 0 ? (String) null : latitude,
                    (mask2 & 8) != 0 ? (String) null : longitude,
                    (mask2 & 16) != 0 ? 500 : distanceToShow,
                    (mask2 & 32) != 0 ? 50 : bikesToShow,
                    (mask2 & 64) != 0 ? 0 : bikeType,
                    (mask2 & 128) != 0 ? 1 : showMode,
                    (mask2 & 256) != 0 ? 0 : mplMode);
        }
    }
}
