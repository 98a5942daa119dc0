// Stand-in for the Google Places API for Android, which no registry serves: it asks the Places web service that the setting mapservice.url names.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * A final class built from fixed values, unlike the Places API, where Place is an interface the
 * library implements.
 */
public final class Place {

    private final String id;
    private final CharSequence name;
    private final CharSequence address;
    private final LatLng latLng;
    private final CharSequence attributions;
    private final CharSequence phoneNumber;

    public Place(String id, CharSequence name, CharSequence address, LatLng latLng, CharSequence attributions,
                 CharSequence phoneNumber) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.attributions = attributions;
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
    }

    public CharSequence getPhoneNumber() {
        return phoneNumber;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public CharSequence getAttributions() {
        return attributions;
    }
}
