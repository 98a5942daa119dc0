package com.baidu.middleware.core.util.baidu;

import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.util.CoordTrans;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.util.CoordType;

/**
 * Converts between middleware and Baidu coordinates according to the coordinate type set in
 * MidInitializer.
 */
public class BaiduLatLngUtil {

    public static LatLng transFromBaidu(com.baidu.mapapi.model.LatLng baiduLatLng) {

        LatLng mLatLng = new LatLng(baiduLatLng.latitude, baiduLatLng.longitude);
        // Only GCJ02 needs a conversion back from Baidu coordinates; any other type is returned as
        // it is.
        if (MidInitializer.getCoordType() == CoordType.GCJ02) {
            return CoordTrans.baiduToGcj(mLatLng);
        } else {
            return mLatLng;
        }
    }

    public static com.baidu.mapapi.model.LatLng transToBaidu(LatLng mLatLng) {

        LatLng bdLatLng = CoordTrans.MidLatLngConvertIn(mLatLng);
        return new com.baidu.mapapi.model.LatLng(bdLatLng.latitude, bdLatLng.longitude);
    }


}
