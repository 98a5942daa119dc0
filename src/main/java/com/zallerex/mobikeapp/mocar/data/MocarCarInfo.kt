/*
 * Models a car's status for JSON parsing and writing: battery figures, lock, key, motor, door,
 * lamp and brake states, parking location, type and position. It also exposes the position as a
 * Location so the car can act as a NearbyItem. Parsing walks the object key by key into local
 * defaults and hands carParkingLocation and carTypeVO to their own companions' parse. The instance
 * is built only once the closing brace is reached. Serializing writes the same 17 keys in
 * declaration order, and one shared default instance backs getEmpty and any non-object input.
 */
package com.zallerex.mobikeapp.mocar.data

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MocarCarInfo(
        val bmsRemainingEnergy: Int,
    val bmsEnduranceMileage: Int,
    val carParkingLocation: com.zallerex.mobikeapp.mocar.data.MocarParkingLocation,
    val plateNumber: String,
    val carTypeVO: com.zallerex.mobikeapp.mocar.data.MocarCarType,
    val carType: Int,
    val lockState: Boolean,
    val keyState: Int,
    val motorState: Boolean,
    val doorState: Boolean,
    val trunkDoorState: Boolean,
    val lampState: Boolean,
    val parkingBrakeState: Boolean,
    val footbrakeState: Boolean,
    val longitude: Double,
    val latitude: Double,
    val directionAngle: Int
) : java.io.Serializable, com.zallerex.mobikeapp.data.NearbyItem {
    /**
     * Returns the Location computed at construction, not one rebuilt from the current provider on
     * each call.
     */
    override fun getLocation(): com.zallerex.infrastructure.location.Location = nearbyLocation
    /**
     * Latitude is passed before longitude, and the heading is widened, so directionAngle 270
     * becomes 270.0. The initializer runs for every construction, including the shared default and
     * each parse, so the provider's coordinateType is read at that moment.
     */
    private val nearbyLocation = com.zallerex.infrastructure.location.Location(latitude, longitude, com.zallerex.infrastructure.location.LocationServices.locationProvider.coordinateType, directionAngle.toDouble())

    companion object Companion : f<MocarCarInfo>() {
	// Nested parts use MocarParkingLocation.defaultValue and MocarCarType.getEmpty, and zero
	// coordinates give this default a Location at latitude 0, longitude 0 with heading 0.0.
	private val empty = MocarCarInfo(0, 0, com.zallerex.mobikeapp.mocar.data.MocarParkingLocation.defaultValue(), "", com.zallerex.mobikeapp.mocar.data.MocarCarType.getEmpty(), 0, false, 0, false, false, false, false, false, false, 0.0, 0.0, 0)

    override fun getEmpty(): MocarCarInfo = defaultValue()

    @Throws(java.io.IOException::class)
    override fun parse(jp: com.fasterxml.jackson.core.JsonParser): MocarCarInfo = parseCarInfo(jp)

    @Throws(java.io.IOException::class)
    override fun serializeFields(obj: MocarCarInfo, jg: com.fasterxml.jackson.core.JsonGenerator) {
	serializeCarInfo(obj, jg)
    }

    fun defaultValue(): com.zallerex.mobikeapp.mocar.data.MocarCarInfo = empty

    @Throws(java.io.IOException::class)
    fun parseCarInfo(jp: com.fasterxml.jackson.core.JsonParser): com.zallerex.mobikeapp.mocar.data.MocarCarInfo {
	val t:MocarCarInfo
	val token = jp.currentToken

	if (token != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
	    jp.skipChildren()
	    return defaultValue()
	}

	// Each local starts at the same value the shared default holds, so a key missing from the JSON
	// leaves that field as in the empty instance.
	var bmsRemainingEnergy:Int = 0
	var bmsEnduranceMileage:Int = 0
	var carParkingLocation:com.zallerex.mobikeapp.mocar.data.MocarParkingLocation = com.zallerex.mobikeapp.mocar.data.MocarParkingLocation.defaultValue()
	var plateNumber:String = ""
	var carTypeVO:com.zallerex.mobikeapp.mocar.data.MocarCarType = com.zallerex.mobikeapp.mocar.data.MocarCarType.getEmpty()
	var carType:Int = 0
	var lockState:Boolean = false
	var keyState:Int = 0
	var motorState:Boolean = false
	var doorState:Boolean = false
	var trunkDoorState:Boolean = false
	var lampState:Boolean = false
	var parkingBrakeState:Boolean = false
	var footbrakeState:Boolean = false
	var longitude:Double = 0.0
	var latitude:Double = 0.0
	var directionAngle:Int = 0
	while(jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
	    val fieldName = jp.currentName
	    jp.nextToken()

	    // Scalars use Jackson's lenient accessors. getValueAsString("") turns a JSON null into "",
	    // so plateNumber is never null. The int, boolean and double readers fall back to 0, false
	    // and 0.0 when a value cannot be read as that type.
	    when(fieldName) {
		"bmsRemainingEnergy" -> bmsRemainingEnergy = jp.valueAsInt
		"bmsEnduranceMileage" -> bmsEnduranceMileage = jp.valueAsInt
		"carParkingLocation" ->{ carParkingLocation = com.zallerex.mobikeapp.mocar.data.MocarParkingLocation.parse(jp) }
		"plateNumber" -> plateNumber = jp.getValueAsString("")
		"carTypeVO" ->{ carTypeVO = com.zallerex.mobikeapp.mocar.data.MocarCarType.parse(jp) }
		"carType" -> carType = jp.valueAsInt
		"lockState" -> lockState = jp.valueAsBoolean
		"keyState" -> keyState = jp.valueAsInt
		"motorState" -> motorState = jp.valueAsBoolean
		"doorState" -> doorState = jp.valueAsBoolean
		"trunkDoorState" -> trunkDoorState = jp.valueAsBoolean
		"lampState" -> lampState = jp.valueAsBoolean
		"parkingBrakeState" -> parkingBrakeState = jp.valueAsBoolean
		"footbrakeState" -> footbrakeState = jp.valueAsBoolean
		"longitude" -> longitude = jp.valueAsDouble
		"latitude" -> latitude = jp.valueAsDouble
		"directionAngle" -> directionAngle = jp.valueAsInt
		else -> e.a.a(fieldName, MocarCarInfo)
	    }
	    // This does nothing after a scalar value or a nested parse. Under an unrecognized key it
	    // skips a whole object or array.
	    jp.skipChildren()
	}
	// Arguments follow the constructor's declaration order, which the positional call depends on;
	// reordering the properties would silently swap same-typed values such as the boolean states.
	t = com.zallerex.mobikeapp.mocar.data.MocarCarInfo(bmsRemainingEnergy, bmsEnduranceMileage, carParkingLocation, plateNumber, carTypeVO, carType, lockState, keyState, motorState, doorState, trunkDoorState, lampState, parkingBrakeState, footbrakeState, longitude, latitude, directionAngle)
	return t
    }

    @Throws(java.io.IOException::class)
    protected fun serializeCarInfo(t: com.zallerex.mobikeapp.mocar.data.MocarCarInfo, jg: com.fasterxml.jackson.core.JsonGenerator) {
	jg.writeNumberField("bmsRemainingEnergy", t.bmsRemainingEnergy)
	jg.writeNumberField("bmsEnduranceMileage", t.bmsEnduranceMileage)
	jg.writeFieldName("carParkingLocation")
	// Each nested object is written by its own companion immediately after its field name, so the
	// name and value stay paired.
	com.zallerex.mobikeapp.mocar.data.MocarParkingLocation.serialize(t.carParkingLocation, jg, true)
	jg.writeStringField("plateNumber", t.plateNumber)
	jg.writeFieldName("carTypeVO")
	com.zallerex.mobikeapp.mocar.data.MocarCarType.serialize(t.carTypeVO, jg, true)
	jg.writeNumberField("carType", t.carType)
	jg.writeBooleanField("lockState", t.lockState)
	jg.writeNumberField("keyState", t.keyState)
	jg.writeBooleanField("motorState", t.motorState)
	jg.writeBooleanField("doorState", t.doorState)
	jg.writeBooleanField("trunkDoorState", t.trunkDoorState)
	jg.writeBooleanField("lampState", t.lampState)
	jg.writeBooleanField("parkingBrakeState", t.parkingBrakeState)
	jg.writeBooleanField("footbrakeState", t.footbrakeState)
	jg.writeNumberField("longitude", t.longitude)
	jg.writeNumberField("latitude", t.latitude)
	// The raw integer is written, not the widened heading held in the Location.
	jg.writeNumberField("directionAngle", t.directionAngle)
    }
    }
}
