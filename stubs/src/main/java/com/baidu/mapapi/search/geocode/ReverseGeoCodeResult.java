// Stand-in for the Baidu map SDK, which no registry serves: its searches ask the map web service that the setting mapservice.url names.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String countryName;
        public int countryCode;
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
        public int adcode;
    }

    String address;
    String businessCircle;
    AddressComponent addressDetail;
    LatLng location;
    int cityCode;
    List<PoiInfo> poiList;

    public ReverseGeoCodeResult() {
    }

    public ReverseGeoCodeResult(ERRORNO error) {
        super(error);
    }

    public String getAddress() {
        return address;
    }

    public String getBusinessCircle() {
        return businessCircle;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public LatLng getLocation() {
        return location;
    }

    public int getCityCode() {
        return cityCode;
    }

    public int getAdcode() {
        return addressDetail == null ? 0 : addressDetail.adcode;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
