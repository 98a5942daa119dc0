/*
 * Turns the middleware MarkerOption into a marker builder for the Baidu or the Google map SDK.
 * Each method first rejects a null option, a missing position or a missing icon with
 * IllegalArgumentException. It then builds the icon, converts the position through LatLngConvert
 * and chains the remaining settings. The two Baidu variants differ: the first sets one icon plus
 * position, drag and animation, while the second always passes an icon list and also copies
 * anchor, title, rotation and extra info. The Google variant uses only the single icon, position
 * and drag flag.
 */
package com.baidu.middleware.core.util;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.middleware.map.MarkerOption;

import java.util.ArrayList;
import java.util.Collections;

public class MarkerOptionConvert {
    public static MarkerOptions convert2BaiduMarkerOption(MarkerOption markerOption) {
        // Either a single icon or an icon list is enough to pass this check; when both are
        // present, the list wins below.
        if (markerOption == null || markerOption.mPosition == null || (markerOption.mBitmapDescriptor == null && markerOption.mBitmapDescriptors == null)) {
            throw new IllegalArgumentException("marker's option is illegal");
        }
        MarkerOptions baiduOption = new MarkerOptions();
        if (markerOption.mBitmapDescriptors == null) {
            // The middleware descriptor's bitmap is rewrapped as a Baidu descriptor through the
            // SDK factory.
            BitmapDescriptor singleIcon = BitmapDescriptorFactory.fromBitmap(markerOption.mBitmapDescriptor.getBitmap());
            baiduOption.icon(singleIcon);
        } else {
            baiduOption.icons(BitmapDescriptorConverter.convert2BaiduBitmapDescriptors(markerOption.mBitmapDescriptors));
            // The period is copied only together with an icon list; single-icon markers leave it
            // at the SDK default.
            baiduOption.period(markerOption.mPeriod);
        }
        LatLng latLng = LatLngConvert.convert2BaiduLatLng(markerOption.mPosition);
        if (markerOption.animation != null) {
            // The mapping goes by ordinal, so both animation enums must declare their constants in
            // the same order. An ordinal past the end of Baidu's values throws
            // ArrayIndexOutOfBoundsException.
            MarkerOptions.MarkerAnimateType markerAnimateType = MarkerOptions.MarkerAnimateType.values()[markerOption.animation.getMarkerAnimation().ordinal()];
            baiduOption.animateType(markerAnimateType);
        }
        baiduOption.position(latLng).draggable(markerOption.mIsDraggable);
        return baiduOption;
    }

    public static MarkerOptions convert2BaiduMarkerOptionIcons(MarkerOption markerOption) {
        if (markerOption == null || markerOption.mPosition == null || (markerOption.mBitmapDescriptor == null && markerOption.mBitmapDescriptors == null)) {
            throw new IllegalArgumentException("marker's option is illegal");
        }

        MarkerOptions baiduOption = new MarkerOptions();
        if (markerOption.mBitmapDescriptors == null) {
            BitmapDescriptor singleIcon = BitmapDescriptorFactory.fromBitmap(markerOption.mBitmapDescriptor.getBitmap());
            // This variant always uses icons(), so a lone icon becomes a one-element ArrayList.
            ArrayList<BitmapDescriptor> bitmapDescriptors = new ArrayList<>(Collections.singletonList(singleIcon));
            baiduOption.icons(bitmapDescriptors);
        } else {
            ArrayList<BitmapDescriptor> iconLists = BitmapDescriptorConverter.convert2BaiduBitmapDescriptors(markerOption.mBitmapDescriptors);
            baiduOption.icons(iconLists);
            baiduOption.period(markerOption.mPeriod);
        }
        LatLng latLng = LatLngConvert.convert2BaiduLatLng(markerOption.mPosition);
        if (markerOption.animation != null) {
            MarkerOptions.MarkerAnimateType markerAnimateType = MarkerOptions.MarkerAnimateType.values()[markerOption.animation.getMarkerAnimation().ordinal()];
            baiduOption.animateType(markerAnimateType);
        }
        // Unlike convert2BaiduMarkerOption, this copies anchor, title, rotation and extra info as
        // well.
        return baiduOption.position(latLng).draggable(markerOption.mIsDraggable).anchor(markerOption.anchorX,markerOption.anchorY).title(markerOption.getMarkTitle())
                .rotate(markerOption.getRotate())
                .extraInfo(markerOption.getExtraInfo());
    }

    public static com.google.android.gms.maps.model.MarkerOptions convert2GoogleMarkerOption(MarkerOption option) {
        // Only mBitmapDescriptor is accepted here, so an option that carries just an icon list is
        // rejected. Animation, period and anchor are not copied.
        if (option == null || option.mPosition == null || option.mBitmapDescriptor == null) {
            throw new IllegalArgumentException("marker's option is illegal");
        }
        com.google.android.gms.maps.model.BitmapDescriptor bitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(option.mBitmapDescriptor.getBitmap());
        com.google.android.gms.maps.model.LatLng latLng = LatLngConvert.convert2GoogleLatLng(option.mPosition);
        return new com.google.android.gms.maps.model.MarkerOptions()
                .position(latLng)
                .icon(bitmapDescriptor)
                .draggable(option.mIsDraggable);
    }
}
