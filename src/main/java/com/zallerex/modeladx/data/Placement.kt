/*
 * Closed set of ad placements, each a singleton carrying an integer code and a string label.
 * AdDialog uses HomeDialog's label as the key under which it stores an ad that arrived before the
 * dialog could show it, so labels act as lookup keys; all sixteen codes and labels here are
 * distinct.
 */
package com.zallerex.modeladx.data

sealed class Placement {

    /**
     * Codes rise with declaration order from 3 to 39 but skip values, so they cannot be treated as
     * indexes.
     */
    abstract val code: Int
    abstract val label: String

    object Splash : Placement() {
        override val code: Int = 3
        override val label: String = "Splash"
    }

    object Drawer : Placement() {
        override val code: Int = 7
        override val label: String = "Drawer"
    }

    object MessageLoader : Placement() {
        override val code: Int = 8
        /**
         * The label differs from the object name, so anything keyed by label must use
         * MyMessageLoader.
         */
        override val label: String = "MyMessageLoader"
    }

    object BikeIcon : Placement() {
        override val code: Int = 9
        override val label: String = "BikeIcon"
    }

    object ScanQrDialog : Placement() {
        override val code: Int = 11
        override val label: String = "ScanQrDialog"
    }

    object DrawerMenu : Placement() {
        override val code: Int = 12
        override val label: String = "DrawerMenu"
    }

    object DropIcon : Placement() {
        override val code: Int = 13
        override val label: String = "DropIcon"
    }

    object ScanIcon : Placement() {
        override val code: Int = 14
        override val label: String = "ScanIcon"
    }

    object PinIcon : Placement() {
        override val code: Int = 15
        override val label: String = "PinIcon"
    }

    object BikeParking : Placement() {
        override val code: Int = 16
        override val label: String = "BikeParking"
    }

    object ReturnConfirm : Placement() {
        override val code: Int = 17
        override val label: String = "ReutrnConfirm"
    }

    object UnlockConfirmBanner : Placement() {
        override val code: Int = 18
        override val label: String = "UnlockConfirmBanner"
    }

    object HomeDialog : Placement() {
        override val code: Int = 22
        override val label: String = "HomeDialog"
    }

    object Banner : Placement() {
        override val code: Int = 23
        override val label: String = "Banner"
    }

    object Card2 : Placement() {
        override val code: Int = 26
        /**
         * Likewise keyed by the label Card rather than by the object name.
         */
        override val label: String = "Card"
    }

    object ConfirmDialog : Placement() {
        override val code: Int = 39
        override val label: String = "ConfirmDialog"
    }
}
