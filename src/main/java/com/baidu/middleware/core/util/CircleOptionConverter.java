/*
 * Turns a middleware circle description into Baidu or Google circle options. The argument must be
 * non-null because both methods dereference it without a check. The Baidu form runs the center
 * through LatLngConvert. The Google form copies latitude and longitude unchanged.
 */
package com.baidu.middleware.core.util;

import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.middleware.map.CircleOption;
import com.google.android.gms.maps.model.LatLng;

public class CircleOptionConverter {

    public static CircleOptions convert2BaiduCircleOption(CircleOption circleOption) {
        CircleOptions circleoptions = new CircleOptions();
        //圆圈的边框
        Stroke stroke = new Stroke(circleOption.getStrokeWidth(), circleOption.getStrokeColor());
        //圆心位置
        circleoptions.center(LatLngConvert.convert2BaiduLatLng(circleOption.getCenter()));
        //半径
        circleoptions.radius(circleOption.getRadius());
        //圆圈的颜色
        circleoptions.fillColor(circleOption.getFillColor());
        circleoptions.stroke(stroke);
        return circleoptions;
    }

    public static com.google.android.gms.maps.model.CircleOptions convert2GoogleCircleOption(CircleOption circleOption) {
        com.google.android.gms.maps.model.CircleOptions circleOptions = new com.google.android.gms.maps.model.CircleOptions();
        // No coordinate-system conversion here, unlike the Baidu path; a null center throws
        // NullPointerException.
        circleOptions.center(new LatLng(circleOption.getCenter().latitude, circleOption.getCenter().longitude))
                .fillColor(circleOption.getFillColor())
                .radius(circleOption.getRadius())
                .strokeColor(circleOption.getStrokeColor())
                .strokeWidth(circleOption.getStrokeWidth());
        return circleOptions;
    }
}
