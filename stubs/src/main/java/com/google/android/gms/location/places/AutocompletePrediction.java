// Stand-in for the Google Places API for Android, which no registry serves: it asks the Places web service that the setting mapservice.url names.
package com.google.android.gms.location.places;

public final class AutocompletePrediction {

    private final String placeId;
    private final String description;

    public AutocompletePrediction(String placeId, String description) {
        this.placeId = placeId;
        this.description = description;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * The matchStyle argument is ignored and the plain description is returned. The Places SDK
     * applies that style to the parts of the text that match the query.
     */
    public CharSequence getFullText(Object matchStyle) {
        return description;
    }
}
