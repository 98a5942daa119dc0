/*
 * Holds a search error code that defaults to NO_ERROR and can pass through an Android Parcel.
 * writeToParcel stores the code as a single int, and CREATOR reads it back through the protected
 * Parcel constructor.
 */
package com.baidu.middleware.core.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.middleware.search.ERRORNO;

public class BaseSearchResult implements Parcelable {

    public ERRORNO error;

    public BaseSearchResult(ERRORNO error) {
        this.error = error;
    }

    public BaseSearchResult() {
        error = ERRORNO.NO_ERROR;
    }

    public void setError(ERRORNO error) {
        this.error = error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null code is written as -1 and any other code as its enum ordinal, so the writer and
        // the reader need the same constant order.
        dest.writeInt(this.error == null ? -1 : this.error.ordinal());
    }

    protected BaseSearchResult(Parcel in) {
        int tmpError = in.readInt();
        // The int is mapped back through values(): -1 gives null and 2 gives the third constant.
        this.error = tmpError == -1 ? null : ERRORNO.values()[tmpError];
    }

    public static final Parcelable.Creator<BaseSearchResult> CREATOR = new Parcelable.Creator<BaseSearchResult>() {
        @Override
        public BaseSearchResult createFromParcel(Parcel source) {
            return new BaseSearchResult(source);
        }

        @Override
        public BaseSearchResult[] newArray(int size) {
            return new BaseSearchResult[size];
        }
    };
}
