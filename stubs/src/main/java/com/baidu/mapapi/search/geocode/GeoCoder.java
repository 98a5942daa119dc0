// Stand-in for the Baidu map SDK, which no registry serves: its searches ask the map web service that the setting mapservice.url names.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchClient;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class GeoCoder {

    private final SearchClient client = new SearchClient();
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            throw new IllegalArgumentException("option or its location can not be null");
        }
        LatLng point = option.location;
        client.get("/reverse_geocoding/v3/?output=json&coordtype=bd09ll&location=" + point.latitude + "," + point.longitude,
                new SearchClient.Callback() {
                    @Override
                    public void onResult(JSONObject answer, SearchResult.ERRORNO error) {
                        if (listener != null) {
                            listener.onGetReverseGeoCodeResult(parse(answer, error));
                        }
                    }
                });
        return true;
    }

    static ReverseGeoCodeResult parse(JSONObject answer, SearchResult.ERRORNO error) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult(error);
        if (answer == null) {
            return result;
        }
        JSONObject r = answer.optJSONObject("result");
        if (r == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        result.address = r.optString("formatted_address", null);
        result.businessCircle = r.optString("business", "");
        result.cityCode = r.optInt("cityCode");
        JSONObject loc = r.optJSONObject("location");
        if (loc != null) {
            result.location = new LatLng(loc.optDouble("lat"), loc.optDouble("lng"));
        }
        JSONObject comp = r.optJSONObject("addressComponent");
        if (comp != null) {
            ReverseGeoCodeResult.AddressComponent c = new ReverseGeoCodeResult.AddressComponent();
            c.countryName = comp.optString("country", null);
            c.countryCode = comp.optInt("country_code");
            c.province = comp.optString("province", null);
            c.city = comp.optString("city", null);
            c.district = comp.optString("district", null);
            c.street = comp.optString("street", null);
            c.streetNumber = comp.optString("street_number", null);
            c.adcode = comp.optInt("adcode");
            result.addressDetail = c;
        }
        result.poiList = new ArrayList<>();
        JSONArray pois = r.optJSONArray("pois");
        for (int i = 0; pois != null && i < pois.length(); i++) {
            JSONObject p = pois.optJSONObject(i);
            PoiInfo info = new PoiInfo();
            info.name = p.optString("name", null);
            info.address = p.optString("addr", null);
            info.uid = p.optString("uid", null);
            info.city = result.addressDetail == null ? null : result.addressDetail.city;
            JSONObject pt = p.optJSONObject("point");
            if (pt != null) {
                info.location = new LatLng(pt.optDouble("y"), pt.optDouble("x"));
            }
            result.poiList.add(info);
        }
        return result;
    }

    public void destroy() {
        client.destroy();
        listener = null;
    }
}
