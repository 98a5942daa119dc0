/*
 * Converts the middleware MapOption and MapStatus into Baidu and Google map options and camera
 * positions, and converts a Google camera back. Baidu options reuse MapStatusConverter. The Google
 * path maps rotate to bearing and overlook to negated tilt, and treats Integer.MIN_VALUE as unset
 * (0). A null target becomes (0,0). Null options or status give null.
 */
package com.baidu.middleware.core.util;

import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.middleware.map.MapOption;
import com.baidu.middleware.map.MapStatus;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapOptionConverter {


    public static BaiduMapOptions convert2BaiduOption(MapOption mapOption) {

        if (mapOption == null) {
            return null;
        }

        // mapType is passed through unchanged; the map status goes through MapStatusConverter,
        // which gives a default status for null.
        return new BaiduMapOptions()
                .mapStatus(MapStatusConverter.convert2MapStatus(mapOption.mapStatus))
                .mapType(mapOption.mapType);
    }

    /**
     * 来源com.baidu.middleware.map.MapStatus
     * 需要调用convert2GoogleCameraPosition转成googlecameraposition
     * Google主要参数
     * bearing      方向   对应 baidu的rotate
     * tilt         角度   对应 baidu的overlook
     * zoom         缩放等级
     *
     * @param mapOption 自定义地图参数 参照com.baidu.middleware.map.MapStatus
     * @return 返回GoogleMapOptions
     */
    public static GoogleMapOptions convert2GoogleOption(MapOption mapOption) {
        if (mapOption == null) {
            return null;
        }
        GoogleMapOptions googleMapOptions = new GoogleMapOptions();
        CameraPosition cameraPosition = convert2GoogleCameraPosition(mapOption.mapStatus);
        if (cameraPosition != null) {
            // A null mapStatus gives no camera, so the options keep Google's default camera.
            googleMapOptions.camera(cameraPosition);
        }
        //地图类型取模后作为google的地图类型
        googleMapOptions.mapType(mapOption.mapType % 3);
        return googleMapOptions;
    }

    public static CameraPosition convert2GoogleCameraPosition(com.baidu.middleware.map.MapStatus mapStatus) {
        CameraPosition.Builder builder = new CameraPosition.Builder();
        if (mapStatus != null) {
            if (mapStatus.target != null) {

                builder.target(LatLngConvert.convert2GoogleLatLng(mapStatus.target));
            } else {
                // With no target, the camera is centered at (0,0) rather than left unset.
                builder.target(new LatLng(0, 0));
            }
            float bearing = 0;

            // Integer.MIN_VALUE表示未设置
            if (mapStatus.rotate != Integer.MIN_VALUE) {
                bearing = mapStatus.rotate;
            }
            float lookOver = 0;
            if (mapStatus.overlook != Integer.MIN_VALUE) {
                // overlook is negated to give tilt, with unset treated as 0.
                lookOver = -mapStatus.overlook;
            }

            builder.bearing(bearing);
            builder.tilt(lookOver);
            // Zoom is passed straight through with no unset check, unlike bearing and tilt.
            builder.zoom(mapStatus.zoom);
            return builder.build();
        }

        return null;
    }

    public static com.baidu.middleware.map.MapStatus convertFromGoogleCameraPosition(com.google.android.gms.maps.model.CameraPosition cameraPosition) {

        // google的tilt取反后作为overlook
        float tilt = -cameraPosition.tilt;
        // Round trip with convert2GoogleCameraPosition: overlook -30 becomes tilt 30 and back to
        // -30. The target is copied without datum change, and bounds are left null because a
        // Google camera carries none.
        return new com.baidu.middleware.map.MapStatus(cameraPosition.bearing, LatLngConvert.convertFromGoogle(cameraPosition.target), tilt, cameraPosition.zoom, null);
    }

}
