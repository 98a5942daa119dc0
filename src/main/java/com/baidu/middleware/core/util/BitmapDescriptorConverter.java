/*
 * Converts map icon descriptors between the middleware type and the Baidu and Google SDK types.
 * Each conversion takes the source Bitmap and rebuilds the descriptor through the target library's
 * factory. A null argument always gives null. The list forms convert element by element in the
 * same order, so a null element becomes a null entry.
 */
package com.baidu.middleware.core.util;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

import java.util.ArrayList;
import java.util.List;

public class BitmapDescriptorConverter {


    /**
     * 把自定义的bitmapdescriptor转化成baidu的bitmapdescriptor
     *
     * @param bitmapDescriptor
     * @return
     */
    public static BitmapDescriptor convert2BaiduBitmapDescriptor(com.baidu.middleware.map.BitmapDescriptor bitmapDescriptor) {
        if (bitmapDescriptor == null) {
            return null;
        }
        return BitmapDescriptorFactory.fromBitmap(bitmapDescriptor.getBitmap());
    }

    public static com.baidu.middleware.map.BitmapDescriptor convert2MiddlewareBitmapDescriptor(BitmapDescriptor bdbitmapDescriptor) {
        if (bdbitmapDescriptor == null) {
            return null;
        }
        return com.baidu.middleware.map.BitmapDescriptorFactory.fromBitmap(bdbitmapDescriptor.getBitmap());
    }

    /**
     * Builds a new list; the input list is not changed.
     */
    public static ArrayList<com.baidu.middleware.map.BitmapDescriptor> convert2MiddlewareBitmapDescriptors(ArrayList<BitmapDescriptor> bdicons) {
        if (bdicons == null) {
            return null;
        }
        ArrayList<com.baidu.middleware.map.BitmapDescriptor> icons = new ArrayList<>();
        for (BitmapDescriptor bd : bdicons) {
            icons.add(convert2MiddlewareBitmapDescriptor(bd));
        }
        return icons;
    }

    /**
     * 把自定义的bitmapdescriptor转化成google的bitmapdescriptor
     *
     * @param bitmapDescriptor
     * @return
     */
    public static com.google.android.gms.maps.model.BitmapDescriptor convert2GoogleBitmapDescriptor(com.baidu.middleware.map.BitmapDescriptor bitmapDescriptor) {
        if (bitmapDescriptor == null) {
            return null;
        }
        // The Google factory works only after the Google Maps SDK is initialised; this method does
        // not check that.
        return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmapDescriptor.getBitmap());
    }

    /**
     * 把自定义的bitmapdescriptor列表转化成baidu的bitmapdescriptor列表
     *
     * @param bitmapDescriptors
     * @return
     */
    public static ArrayList<BitmapDescriptor> convert2BaiduBitmapDescriptors(List<com.baidu.middleware.map.BitmapDescriptor> bitmapDescriptors) {
        if (bitmapDescriptors == null) {
            return null;
        }
        ArrayList<BitmapDescriptor> bitmapList = new ArrayList<>();
        for (com.baidu.middleware.map.BitmapDescriptor bitmapDescriptor : bitmapDescriptors) {
            bitmapList.add(convert2BaiduBitmapDescriptor(bitmapDescriptor));
        }
        return bitmapList;
    }
}
