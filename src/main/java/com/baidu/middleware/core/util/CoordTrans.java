/*
 * Converts coordinates between the Baidu, GCJ02 and WGS84 systems through native LBSCoordTransUtil
 * calls. The static block loads the native library when the class is first used, before any method
 * runs. Each conversion returns null for a null input or a null native result. Otherwise it reads
 * the native array as [latitude, longitude]. MidLatLngConvertIn picks a conversion from the
 * coordinate type configured in MidInitializer.
 */
package com.baidu.middleware.core.util;

import com.baidu.lbsyun.LBSCoordTransUtil;
import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.util.CoordType;

/**
 * 坐标转换
 */

public class CoordTrans {

    static {
        // If the library is missing, class initialisation fails and no method of this class can be
        // used.
        System.loadLibrary("BaiduLBS_CoordTrans_v1_0_0");
    }

    /**
     * 百度坐标系转GCJ02坐标
     *
     * @param bdLatLng 百度坐标系
     * @return 火星坐标LatLng
     */
    public static LatLng baiduToGcj(LatLng bdLatLng) {

        if (bdLatLng == null) {
            return null;
        }
        double[] locResult = LBSCoordTransUtil.baiduToGcj(bdLatLng.latitude, bdLatLng.longitude);
        if (locResult == null) {
            return null;
        }
        // Index 0 is latitude and index 1 is longitude, matching the argument order of the native
        // call.
        return new LatLng(locResult[0], locResult[1]);

    }


    /**
     * GCJ02坐标转百度坐标系
     *
     * @param gcjLatLng GCJ02坐标
     * @return 百度坐标系
     */
    public static LatLng gcjToBaidu(LatLng gcjLatLng) {

        if (gcjLatLng == null) {
            return null;
        }
        double[] locResult = LBSCoordTransUtil.gcjToBaidu(gcjLatLng.latitude, gcjLatLng.longitude);
        if (locResult == null) {
            return null;
        }
        return new LatLng(locResult[0], locResult[1]);
    }

    /**
     * wgs84转百度坐标系
     *
     * @param wgsLatLng wgs84坐标系
     * @return 百度坐标系
     */
    public static LatLng wgsToBaidu(LatLng wgsLatLng) {

        if (wgsLatLng == null) {
            return null;
        }
        double[] locResult = LBSCoordTransUtil.wgsToBaidu(wgsLatLng.latitude, wgsLatLng.longitude);
        if (null == locResult) {
            return null;
        }
        return new LatLng(locResult[0], locResult[1]);
    }

    /**
     * 按初始化时设置的坐标类型把输入坐标转换成百度坐标
     *
     * @param latlng
     * @return
     */
    public static LatLng MidLatLngConvertIn(LatLng latlng) {

        CoordType coorType = MidInitializer.getCoordType();

        // GCJ02 and WGS84 inputs become Baidu coordinates; any other configured type returns the
        // input unchanged. A null configured type would throw in the switch.
        switch (coorType) {
            case GCJ02:
                latlng = gcjToBaidu(latlng);
                break;
            case WGS84:
                latlng = wgsToBaidu(latlng);
                break;
            default:
                break;
        }
        return latlng;
    }
}
