package com.zallerex.mobikeapp.car.index

import android.os.Bundle
import android.support.v4.app.Fragment

class CarIndexFragment : Fragment() {

    companion object {
        private const val argNameKey = "ARG_NAME"
        private const val tripModeKey = "TRIP_MODE"

        fun newInstance(name: String, tripMode: Int): CarIndexFragment {
            return CarIndexFragment().apply {
                arguments = Bundle().apply {
                    putString(argNameKey, name)
                    putInt(tripModeKey, tripMode)
                }
            }
        }
    }
}
