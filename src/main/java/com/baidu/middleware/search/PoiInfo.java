/*
 * Plain holder for one place, with getters and setters and no logic. Every field starts null until
 * a search backend sets it.
 */
package com.baidu.middleware.search;

import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.util.CoordType;

/**
 * A place found by a search.
 */
public class PoiInfo {

    private String name;
    private String address;
    private String city;
    /**
     * The numbers of this point are in the system named by type, so location and type belong
     * together.
     */
    private LatLng location;
    private CoordType type;
    private String phoneNum;
    /**
     * Stored and returned exactly as given; nothing here checks format or emptiness.
     */
    private String uid;
    private String attribution;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public LatLng getLocation() { return location; }
    public void setLocation(LatLng location) { this.location = location; }
    public CoordType getType() { return type; }
    public void setType(CoordType type) { this.type = type; }
    public String getPhoneNum() { return phoneNum; }
    public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getAttribution() { return attribution; }
    public void setAttribution(String attribution) { this.attribution = attribution; }
}
