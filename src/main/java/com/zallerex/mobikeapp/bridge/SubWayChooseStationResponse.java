/*
 * Station list that Gson fills from the stations key and that can also travel through a Parcel.
 * The outer object writes the list as a typed list, and each ChooseStationInfo writes its id, name
 * and flag. The Parcel constructors read the same values in the same order, so any new field must
 * be added at matching positions in both.
 */
package com.zallerex.mobikeapp.bridge;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubWayChooseStationResponse implements Parcelable {

    /**
     * A null list is written as a null typed list, and createTypedArrayList reads it back as null
     * rather than as an empty list.
     */
    @SerializedName("stations")
    public List<ChooseStationInfo> stations;

    /**
     * Its fields carry no SerializedName, so Gson matches the JSON keys stationId, stationName and
     * stationFlag by field name.
     */
    public static class ChooseStationInfo implements Parcelable {

        /**
         * 站点id
         */
        public long stationId;
        /**
         * 站点name
         */
        public String stationName;
        public int stationFlag;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.stationId);
            dest.writeString(this.stationName);
            dest.writeInt(this.stationFlag);
        }

        public ChooseStationInfo() {
        }

        protected ChooseStationInfo(Parcel in) {
            this.stationId = in.readLong();
            this.stationName = in.readString();
            this.stationFlag = in.readInt();
        }

        public static final Parcelable.Creator<ChooseStationInfo> CREATOR = new Parcelable.Creator<ChooseStationInfo>() {
            @Override
            public ChooseStationInfo createFromParcel(Parcel source) {
                return new ChooseStationInfo(source);
            }

            @Override
            public ChooseStationInfo[] newArray(int size) {
                return new ChooseStationInfo[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.stations);
    }

    public SubWayChooseStationResponse() {
    }

    protected SubWayChooseStationResponse(Parcel in) {
        // Must use ChooseStationInfo.CREATOR to mirror writeTypedList, which writes each element
        // through its own writeToParcel.
        this.stations = in.createTypedArrayList(ChooseStationInfo.CREATOR);
    }

    public static final Parcelable.Creator<SubWayChooseStationResponse> CREATOR = new Parcelable.Creator<SubWayChooseStationResponse>() {
        @Override
        public SubWayChooseStationResponse createFromParcel(Parcel source) {
            return new SubWayChooseStationResponse(source);
        }

        @Override
        public SubWayChooseStationResponse[] newArray(int size) {
            return new SubWayChooseStationResponse[size];
        }
    };
}
