/*
 * Closed set of business types, each a singleton object that pairs an integer code with a display
 * label through the two abstract properties. Because the class is sealed, a `when` over
 * BusinessType can be exhaustive without an else branch, and adding an object forces such
 * expressions to handle it.
 */
package com.zallerex.modeladx.data

sealed class BusinessType {

    /**
     * The ten codes are all distinct but not in declaration order, so a lookup by code finds at
     * most one object.
     */
    abstract val code: Int
    abstract val label: String

    object Zallerex : BusinessType() {
        override val code: Int = 100
        override val label: String = "Zallerex"
    }

    object Bike : BusinessType() {
        override val code: Int = 99
        override val label: String = "BIKE"
    }

    object Bus : BusinessType() {
        override val code: Int = 5
        override val label: String = "Bus"
    }

    object MotorCar : BusinessType() {
        override val code: Int = 4
        override val label: String = "MC"
    }

    object Taxi : BusinessType() {
        override val code: Int = 3
        override val label: String = "Taxi"
    }

    object CarPooling : BusinessType() {
        override val code: Int = 2
        override val label: String = "CarPooling"
    }

    object Spock : BusinessType() {
        override val code: Int = 6
        override val label: String = "SPOCK"
    }

    object Car : BusinessType() {
        override val code: Int = 1
        override val label: String = "Car"
    }

    object Minibus : BusinessType() {
        override val code: Int = 8
        override val label: String = "Minibus"
    }

    object EScooter : BusinessType() {
        override val code: Int = 15
        override val label: String = "EScooter"
    }
}
