/*
 * Holds one suggestion in public fields that callers can also reach through the getters and
 * setters. Nothing is checked, so any field may be null.
 */
package com.baidu.middleware.search;

import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.util.CoordType;

/**
 * One suggestion for a typed keyword.
 */
public class SuggestionInfo {

    public String key;
    public String address;
    /**
     * Read and written through getLocation and setLocation; no accessor uses the name pt.
     */
    public LatLng pt;
    public String uid;
    public CoordType type;
    public String attribution;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public LatLng getLocation() { return pt; }
    public void setLocation(LatLng pt) { this.pt = pt; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public CoordType getType() { return type; }
    public void setType(CoordType type) { this.type = type; }
    public String getAttribution() { return attribution; }
    public void setAttribution(String attribution) { this.attribution = attribution; }
}
