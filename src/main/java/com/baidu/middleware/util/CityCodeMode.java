/*
 * Holds one city's Baidu and AMap codes with its name and province; the converter searches a list
 * of these and callers read the code for the target side.
 */
package com.baidu.middleware.util;

class CityCodeMode {
    private String baiduCityCode;
    private String cityName;
    private String gaodeCityCode;
    private String province;

    public String getBaiduCityCode() {
        return baiduCityCode;
    }
    public String getGaodeCityCode() {
        return gaodeCityCode;
    }

    public CityCodeMode(String baiduCityCode, String cityName, String gaodeCityCode, String province ) {
        this.baiduCityCode = baiduCityCode;
        this.cityName = cityName;
        this.gaodeCityCode = gaodeCityCode;
        this.province = province;
    }

}
