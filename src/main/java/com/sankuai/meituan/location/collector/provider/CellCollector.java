/*
 * Obtains the device's current serving cell as an Android CellLocation and checks whether its
 * identifiers look usable. getCellLocation tries the standard TelephonyManager query first, then
 * the all-cell-info list, then two methods looked up by name through ReflectionUtils, and stops at
 * the first candidate that isValidCellLocation accepts. fromCellInfoList turns GSM, WCDMA, LTE or
 * CDMA cell info into a GsmCellLocation or CdmaCellLocation, and validation applies range rules
 * for each cell type. The telephony service is fetched once in the constructor and shared by every
 * lookup, and a failed validation records 9 in cellType.
 */
package com.sankuai.meituan.location.collector.provider;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.sankuai.meituan.location.collector.LocationCollector;
import com.sankuai.meituan.location.collector.utils.LocationValidator;
import com.sankuai.meituan.location.collector.utils.ReflectionUtils;

import java.util.List;

public class CellCollector {

    /**
     * Looked up once at construction; getCellLocation returns null straight away when it is null.
     */
    TelephonyManager telephonyManager = null;
    Context context = null;

    /**
     * Starts at -1 and is set to 9 by isValidCellLocation whenever a candidate fails its checks;
     * nothing in this class sets any other value.
     */
    int cellType = -1;

    /**
     * 构造函数
     *
     */

    public CellCollector() {
        context = LocationCollector.getMyContext();
        telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * 判断基站类型
     *
     * @param cellLocation 基站信息
     * @return 1 GSM, 2 CDMA, 9 无
     */
    public int getCellType(CellLocation cellLocation, Context context) {
        // Starts at 9, so a location check that reports disabled or a null cell leaves it
        // unchanged. Any non-GSM location is reported as 2 as long as the CDMA location class
        // loads, and the object itself is not checked for being CDMA.
        int type = 9;

        // 定位方式不支持或关闭时返回 9
        if (!LocationValidator.isLocationDisabled(context) && cellLocation != null) {
            if (cellLocation instanceof GsmCellLocation) {
                type = 1;
            } else {
                try {
                    Class.forName("android.telephony.cdma.CdmaCellLocation");
                    type = 2;
                } catch (Exception e) {
                    // If the class lookup throws, the exception is logged and the result stays 9.
                    LocationValidator.logException(e);
                }
            }
        }
        return type;
    }

    /**
     * 得到基站信息
     *
     */
    public CellLocation getCellLocation() {
        LocationValidator.logMessage("cgi" + "|" + "get sim1");
        CellLocation cellLocation = null;

        if (telephonyManager == null) {
            return null;
        }

        try {
            // Any exception here is swallowed, which leaves cellLocation null so that the
            // fallbacks below run.
            cellLocation = telephonyManager.getCellLocation();
        } catch (Exception e) {

        }

        // 可用
        if (isValidCellLocation(cellLocation)) {
            LocationValidator.logMessage("cgi" + "|" + "sim1#1");
            return cellLocation;
        } else {
            try {
                // Second attempt: the list from getAllCellInfo, called by name, so a platform
                // lacking it raises NoSuchMethodException, which is only logged; fromCellInfoList
                // picks the first usable entry.
                cellLocation = fromCellInfoList((List<?>) ReflectionUtils.invokeMethod(telephonyManager, "getAllCellInfo", new Object[0]));
            } catch (NoSuchMethodException e) {
                LocationValidator.logMessage("cgi" + "|" + "sim1 ⊗ getAllCellInfo", true, "e");
            } catch (Exception e) {
                LocationValidator.logException(e);
            }

            if (isValidCellLocation(cellLocation)) {
                LocationValidator.logMessage("cgi" + "|" + "sim1#2");
                return cellLocation;
            }

            // SIM1
            try {
                // Third and fourth attempts call methods by name with argument 1. A null result
                // keeps the previous candidate, and a result that is not a CellLocation fails the
                // cast and lands in the generic catch.
                Object result = ReflectionUtils.invokeMethod(telephonyManager, "getCellLocationExt", Integer.valueOf(1));
                if (result != null) {
                    cellLocation = (CellLocation) result;
                }
            } catch (NoSuchMethodException e) {
                LocationValidator.logMessage("cgi" + "|" + "sim1 ⊗ getCellLocationExt", true, "e");
            } catch (Exception e) {
                LocationValidator.logException(e);
            }
            if (isValidCellLocation(cellLocation)) {
                LocationValidator.logMessage("cgi" + "|" + "sim1#3");

                return cellLocation;
            }

            try {
                Object result = ReflectionUtils.invokeMethod(telephonyManager, "getCellLocationGemini", Integer.valueOf(1));
                if (result != null) {
                    cellLocation = (CellLocation) result;
                }
            } catch (NoSuchMethodException e) {
                LocationValidator.logMessage("cgi" + "|" + "sim1 ⊗ getCellLocationGemini", true, "e");
            } catch (Exception e) {
                LocationValidator.logException(e);
            }
            if (isValidCellLocation(cellLocation)) {
                LocationValidator.logMessage("cgi" + "|" + "sim1#4");

                return cellLocation;
            }

        }

        // Reached only when no candidate passed validation, so the value is whatever the attempts
        // left behind, which may be null or a location that failed the checks.
        return cellLocation;
    }


    /**
     * 验证基站信息是否完整
     *
     * @param mCellLocation
     * @return
     */
    private boolean isValidCellLocation(CellLocation mCellLocation) {
        if (mCellLocation == null)
            return false;
        boolean ret = false;

        // Uses the type code from LocationValidator (1 GSM, 2 CDMA); each branch decides ret, and
        // any other code is accepted as is.
        switch (LocationValidator.getCellType(mCellLocation, context)) {
            case 1: // GSM
                GsmCellLocation curLocation = (GsmCellLocation) mCellLocation;
                // LAC must not be -1 or 0 and must be at most 65535; CID must not be -1, 0 or
                // 65535 and must be below 0xFFFFFFF (268435455). Example: LAC 4660 with CID 12345
                // passes, while CID 65535 fails.
                ret = curLocation.getLac() != -1
                        && curLocation.getLac() != 0
                        && curLocation.getLac() <= 65535

                        && curLocation.getCid() != -1
                        && curLocation.getCid() != 0
                        && curLocation.getCid() != 65535
                        && curLocation.getCid() < 0xFFFFFFF;

                int cid = curLocation.getCid();
                // These CID values are only logged under a separate tag; they do not change ret.
                if (cid == 8 || cid == 10 || cid == 33) {
                    LocationValidator.logMessage("cgi" + "|" + "fake");
                }
                break;
            case 2: // CDMA
                try {
                    // CDMA passes only with a system ID above 0 and network and base station IDs
                    // at or above 0. For example, system 13824, network 1, base 0 passes, while
                    // system 0 fails.
                    int sysid = (Integer) ReflectionUtils.invokeIntMethod(mCellLocation, (String) "getSystemId");
                    if (sysid > 0) {

                        int netid = (Integer) ReflectionUtils.invokeIntMethod(mCellLocation, (String) "getNetworkId");
                        if (netid >= 0) {

                            int basid = (Integer) ReflectionUtils.invokeIntMethod(mCellLocation, (String) "getBaseStationId");
                            if (basid >= 0) {
                                ret = true;
                            } else
                                ret = false;
                        } else
                            ret = false;
                    } else
                        ret = false;

                } catch (Exception e) {
                    LocationValidator.logException(e);
                    // A reflection failure counts as valid, so a CDMA location whose getters
                    // cannot be called is still accepted.
                    ret = true;
                }
                break;
            default:
                ret = true;
                break;
        }

        // Any rejection marks cellType as 9 and logs a warning before returning.
        if (!ret) {
            cellType = 9;
            LocationValidator.logMessage("cgi" + "|" + "illegal", true, "w");
        }

        return ret;
    }

    /**
     * 验证neighboringcell信息是否完整
     *
     * @param nCellInfo
     * @return
     */
    public boolean isValidNeighboringCell(NeighboringCellInfo nCellInfo) {

        if (nCellInfo == null) {
            return false;
        }
        boolean ret = false;

        // Same LAC and CID bounds as the GSM branch of isValidCellLocation, applied to a
        // neighbouring cell report.
        ret = nCellInfo.getLac() != -1
                && nCellInfo.getLac() != 0
                && nCellInfo.getLac() <= 65535

                && nCellInfo.getCid() != -1
                && nCellInfo.getCid() != 0
                && nCellInfo.getCid() != 65535
                && nCellInfo.getCid() < 0xFFFFFFF;
        return ret;
    }

    /**
     * 从 CellInfo 列表获取cgi
     *
     * @param cellInfoList
     * @return CellLocation
     */
    private CellLocation fromCellInfoList(List<?> cellInfoList) {
        // A null or empty list yields null, which getCellLocation treats as invalid before moving
        // on.
        if (cellInfoList == null || cellInfoList.isEmpty()) {
            return null;
        }

        ClassLoader classLoader = ClassLoader.getSystemClassLoader();

        // Holds the type code of the entry being processed (1 GSM, 2 WCDMA, 3 LTE, 4 CDMA, 0
        // other), and after the loop it selects which location is returned.
        int CellLevel = 0;

        GsmCellLocation gsmLoc = null;
        CdmaCellLocation cdmaLoc = null;

        for (int i = 0; i < cellInfoList.size(); i++) {
            Object cellInfo = cellInfoList.get(i);

            if (cellInfo == null)
                continue;

            try {
                // The four classes are loaded by name on every pass. If any fails to load, every
                // entry ends in the catch with CellLevel still 0, and the method returns null.
                Class<?> CellInfoGsm = classLoader.loadClass("android.telephony.CellInfoGsm");
                Class<?> CellInfoWcdma = classLoader.loadClass("android.telephony.CellInfoWcdma");
                Class<?> CellInfoLte = classLoader.loadClass("android.telephony.CellInfoLte");
                Class<?> CellInfoCdma = classLoader.loadClass("android.telephony.CellInfoCdma");


                if (CellInfoGsm.isInstance(cellInfo)) {
                    CellLevel = 1;
                } else if (CellInfoWcdma.isInstance(cellInfo)) {
                    CellLevel = 2;
                } else if (CellInfoLte.isInstance(cellInfo)) {
                    CellLevel = 3;
                } else if (CellInfoCdma.isInstance(cellInfo)) {
                    CellLevel = 4;
                } else
                    CellLevel = 0;

                // Entries of any other class are skipped.
                if (CellLevel <= 0) {
                    continue;
                }

                Object descCellInfo = null;
                if (CellLevel == 1) {
                    descCellInfo = CellInfoGsm.cast(cellInfo);
                } else if (CellLevel == 2) {
                    descCellInfo = CellInfoWcdma.cast(cellInfo);
                } else if (CellLevel == 3) {
                    descCellInfo = CellInfoLte.cast(cellInfo);
                } else if (CellLevel == 4) {
                    descCellInfo = CellInfoCdma.cast(cellInfo);
                }

                // The identity is read by name so the same call works for all four classes; a null
                // identity skips the entry.
                Object cl = ReflectionUtils.invokeMethod(descCellInfo, (String) "getCellIdentity");

                if (cl == null) {
                    continue;
                }

                int lac = 0;
                int cid = 0;

                int systemId = 0;
                int networkId = 0;
                int basestationId = 0;

                if (CellLevel == 4) {
                    // The CDMA identity fields, including latitude and longitude, are copied into
                    // a CdmaCellLocation in the order its setter takes them.
                    cdmaLoc = new CdmaCellLocation();

                    systemId = (Integer) ReflectionUtils
                            .invokeIntMethod(cl, (String) "getSystemId");
                    networkId = (Integer) ReflectionUtils
                            .invokeIntMethod(cl, (String) "getNetworkId");

                    basestationId = (Integer) ReflectionUtils
                            .invokeIntMethod(cl, (String) "getBasestationId");

                    int longitude = (Integer) ReflectionUtils
                            .invokeIntMethod(cl, (String) "getLongitude");
                    int latitude = (Integer) ReflectionUtils
                            .invokeIntMethod(cl, (String) "getLatitude");

                    cdmaLoc.setCellLocationData(basestationId, latitude,
                            longitude, systemId, networkId);
                } else if (CellLevel == 3) {
                    // LTE has no LAC or CID, so the tracking area code and cell identity are
                    // stored in their places. For example, TAC 4660 and CI 123456 become LAC 4660
                    // and CID 123456, which isValidCellLocation then checks against the GSM
                    // bounds.
                    lac = (Integer) ReflectionUtils.invokeIntMethod(cl,
                            (String) "getTac");
                    cid = (Integer) ReflectionUtils.invokeIntMethod(cl,
                            (String) "getCi");

                    gsmLoc = new GsmCellLocation();
                    gsmLoc.setLacAndCid(lac, cid);
                } else {
                    // GSM and WCDMA identities both expose getLac and getCid, so they share this
                    // branch.
                    lac = (Integer) ReflectionUtils.invokeIntMethod(cl,
                            (String) "getLac");
                    cid = (Integer) ReflectionUtils.invokeIntMethod(cl,
                            (String) "getCid");

                    gsmLoc = new GsmCellLocation();
                    gsmLoc.setLacAndCid(lac, cid);

                }

                // log
                if (CellLevel == 1) {
                    LocationValidator.logMessages("gsm@", lac, "&", cid);
                } else if (CellLevel == 2) {
                    LocationValidator.logMessages("wcdma@", lac, "&", cid);
                } else if (CellLevel == 3) {
                    LocationValidator.logMessages("lte@", lac, "&", cid);
                } else if (CellLevel == 4) {
                    LocationValidator.logMessages("cdma@", systemId, "&",
                            networkId, "&", basestationId);
                }

                // 取到第一个有效基站即停止
                break;

            } catch (Exception e) {
                // An exception from one entry is logged and the loop moves on to the next entry,
                // so one unreadable entry does not end the search.
                LocationValidator.logException(e);
            }
        }

        // CellLevel still holds the code of the last examined entry, so the CDMA result is
        // returned only when that entry was CDMA; otherwise gsmLoc, possibly null, is returned.
        if (CellLevel == 4) {
            return cdmaLoc;
        } else {
            return gsmLoc;
        }
    }

}
