/*
 * Maps a city code between Baidu and AMap numbering by a linear scan over a shared list of code
 * records. Callers set the direction with from and to on the single instance, then call convert,
 * which returns the matching record.
 */
package com.baidu.middleware.util;

import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CityCodeConverter {

    public enum CityCodeType
    {
        BAIDUMAP,
        AMAP
    }

    public static CityCodeConverter getInstance() {
        return CityCodeConverter.HOLDER.instance;
    }

    /**
     * Direction lives on the shared instance, so convert uses whatever the latest from and to
     * calls set.
     */
    private CityCodeType from;
    private CityCodeType to;
    /**
     * Read once at class load; if it is null, every conversion returns null.
     */
    private static List<CityCodeMode> cityCodeModes = CityCodeFile.cityCodeModes;
    private static ReadWriteLock rwl = new ReentrantReadWriteLock();

    public CityCodeConverter from(CityCodeType from) {
        this.from = from;
        return this;
    }
    public CityCodeConverter to(CityCodeType to) {
        this.to = to;
        return this;
    }
    /**
     * Other pairings, including unset or equal types, return null; codes match by exact string
     * comparison, so cityCode must be non-null.
     */
    public CityCodeMode convert(String cityCode) {
        if (from == CityCodeType.BAIDUMAP && to == CityCodeType.AMAP) {

            if (cityCodeModes == null)
                return null;

            rwl.readLock().lock();
            for (CityCodeMode i : cityCodeModes) {
                if (cityCode.compareTo(i.getBaiduCityCode()) == 0) {
                    rwl.readLock().unlock();
                    return i;
                }
            }
            rwl.readLock().unlock();
        }
        if (from == CityCodeType.AMAP && to == CityCodeType.BAIDUMAP) {

            if (cityCodeModes == null)
                return null;

            rwl.readLock().lock();
            for (CityCodeMode i : cityCodeModes) {
                if (cityCode.compareTo(i.getGaodeCityCode()) == 0) {
                    rwl.readLock().unlock();
                    return i;
                }
            }
            rwl.readLock().unlock();
        }
        return null;
    }
    static class HOLDER{
        private static CityCodeConverter instance = new CityCodeConverter();
    }
}
