/*
 * A reverse-geocode answer that starts with only its error status, passed to BaseSearchResult, and
 * is then filled through setters. Getters return what was set, so numbers stay 0 and objects stay
 * null until a backend sets them.
 */
package com.baidu.middleware.search;

import com.baidu.middleware.core.search.BaseSearchResult;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.util.CoordType;

/**
 * The address found for a point.
 */
public class ReGeoCodeResult extends BaseSearchResult {

    private String address;
    /**
     * Holds the address split into parts, while address holds it as a single string.
     */
    private AddressComponent addressDetail;
    private String businessCircle;
    /**
     * citycode and adCode are ints, so a missing code reads as 0 rather than null.
     */
    private int citycode;
    private int adCode;
    private LatLng location;
    /**
     * Names the coordinate system of location.
     */
    private CoordType coordType;
    private PoiInfo poiInfo;
    // The map SDK's own result this one was made from, if any.
    private Object origin;

    public ReGeoCodeResult(ERRORNO error) {
        super(error);
    }

    /**
     * Public, changeable fields with no accessors; any of them may be null if nothing filled it.
     */
    public static class AddressComponent {
        public String countryName;
        public String countryCode;
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public AddressComponent getAddressDetail() { return addressDetail; }
    public void setAddressDetail(AddressComponent addressDetail) { this.addressDetail = addressDetail; }
    public String getBusinessCircle() { return businessCircle; }
    public void setBusinessCircle(String businessCircle) { this.businessCircle = businessCircle; }
    public int getCitycode() { return citycode; }
    public void setCitycode(int citycode) { this.citycode = citycode; }
    public int getAdCode() { return adCode; }
    public void setAdCode(int adCode) { this.adCode = adCode; }
    public LatLng getLocation() { return location; }
    public void setLocation(LatLng location) { this.location = location; }
    public CoordType getCoordType() { return coordType; }
    public void setCoordType(CoordType coordType) { this.coordType = coordType; }
    public PoiInfo getPoiInfo() { return poiInfo; }
    public void setPoiInfo(PoiInfo poiInfo) { this.poiInfo = poiInfo; }
    public Object getOrigin() { return origin; }
    public void setOrigin(Object origin) { this.origin = origin; }
}
