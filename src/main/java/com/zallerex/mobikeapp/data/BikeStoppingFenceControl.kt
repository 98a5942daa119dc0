/*
 * Immutable holder for parking-fence settings. Unlike the other types here it has no JSON
 * companion and is not Serializable. Its last two lists default to null, so constructor calls may
 * omit them.
 */
package com.zallerex.mobikeapp.data

data class BikeStoppingFenceControl(
        val isOpenNoParking : Boolean,
        val data : List<FenceInfo>,
        val limitedFence : List<LimitedFenceInfo>?,
        val limitedPark : List<LimitedParkInfo>?,
        val limitParkingSMPLContent : String?,
        val limitNoParkingContent : String?,
        val bubble : Int,
        val targetParkingFenceList : List<TargetParkingFenceInfo>? = null,
        val targetParkingPoint : List<TargetParkingPointInfo>? = null,
) {

}
