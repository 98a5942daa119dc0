package com.zallerex.mobikeapp.ui.home;

import com.zallerex.android.AppPreferences;
import com.zallerex.rxjava.PreferenceDefaultSubject;
import org.snailya.kotlinparsergenerator.d;

public final class ParkingAwardState {

    /**
     * Stored preference with default 0, exposed as a subject so observers see each change.
     */
    private static final PreferenceDefaultSubject<Integer> parkingAwardOpenedSubject = new PreferenceDefaultSubject<Integer>(
            AppPreferences.getPreferencesName(), "parking_award_opened",
            0, d.g(), null);

    public static PreferenceDefaultSubject<Integer> getParkingAwardOpened() {

        return parkingAwardOpenedSubject;
    }

}
