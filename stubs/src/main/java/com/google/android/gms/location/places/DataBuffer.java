// Stand-in for the Google Places API for Android, which no registry serves: it asks the Places web service that the setting mapservice.url names.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/** Items of a places answer; release() empties it. */
abstract class DataBuffer<T> implements Result {

    private final Status status;
    private List<T> items;

    DataBuffer(Status status, List<T> items) {
        this.status = status;
        this.items = items == null ? new ArrayList<T>() : items;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    public void release() {
        items = new ArrayList<>();
    }
}
