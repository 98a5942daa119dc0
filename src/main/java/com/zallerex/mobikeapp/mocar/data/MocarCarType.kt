/*
 * Models one car type as an immutable, Serializable data class and reads and writes it as JSON
 * with Jackson's streaming parser and generator. The companion extends f and fills in its
 * getEmpty, parse and serializeFields hooks by delegating to a shared empty instance, a
 * hand-written token loop and a fixed sequence of field writes. Parsing expects the parser to sit
 * on the object's START_OBJECT token and leaves it on the matching END_OBJECT. Any other token
 * yields the empty instance. Missing keys fall back to 0 or the empty string, so a partial object
 * still produces a complete value.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MocarCarType (
        val id:Int,
        val name:String,
        val carBrand:String,
        val vehicleType:String,
        val enduranceMileage:Int,
        val energyConsumption:Int,
        val fuelType:Int,
        val energyCapacity:Int,
        val seating:Int,
        val color:String,
        val description:String,
        val mapIcon:String,
        val imgMin:String
):Serializable{

    companion object:f<MocarCarType>(){
        /**
         * Built once and handed out by both getEmpty and emptyInstance; all thirteen properties
         * are vals of Int or String, so callers share this one object.
         */
        private val empty= MocarCarType(0,"","","",0,0,0,0,0,"","","","")
        override fun getEmpty(): MocarCarType {
          return emptyInstance()
        }
        override fun parse(parser: JsonParser): MocarCarType {
            return parseCarType(parser)
        }
        fun emptyInstance():MocarCarType{
            return empty
        }
        fun parseCarType(jp: JsonParser):MocarCarType{
            // A non-object value such as null or a number is skipped whole so the caller's parser
            // stays aligned, and the empty instance stands in for it.
            if(jp.currentToken!= JsonToken.START_OBJECT){
                jp.skipChildren()
                return emptyInstance()
            }
            var id=0
            var name=""
            var carBrand=""
            var vehicleType=""
            var enduranceMileage=0
            var energyConsumption=0
            var fuelType=0
            var energyCapacity=0
            var seating=0
            var color=""
            var description=""
            var mapIcon=""
            var imgMin=""
            // Each pass reads a field name and then steps onto its value; the loop ends on this
            // object's own END_OBJECT because nested values are skipped below.
            while (jp.nextToken()!=JsonToken.END_OBJECT){
                val fieldName = jp.currentName
                jp.nextToken()
                // Numeric keys use valueAsInt, which parses numeric strings and otherwise gives 0,
                // so {"seating":"5"} yields 5 and {"seating":null} yields 0; string keys give ""
                // for null.
                when(fieldName){
                    "id"->{ id=jp.valueAsInt }
                    "name"->{name= jp.getValueAsString("") }
                    "carBrand"->{ carBrand= jp.getValueAsString("") }
                    "vehicleType"->{ vehicleType= jp.getValueAsString("") }
                    "enduranceMileage"->{enduranceMileage= jp.valueAsInt }
                    "energyConsumption"->{  energyConsumption=jp.valueAsInt }
                    "fuelType"->{ fuelType= jp.valueAsInt }
                    "energyCapacity"->{ energyCapacity=jp.valueAsInt }
                    "seating"->{seating= jp.valueAsInt }
                    "color"->{ color= jp.getValueAsString("") }
                    "description"->{ description= jp.getValueAsString("") }
                    "mapIcon"->{  mapIcon= jp.getValueAsString("") }
                    "imgMin"->{ imgMin= jp.getValueAsString("") }
                    else->{
                        // Unrecognised keys are passed, with their name and this companion, to
                        // e.a.a, and their values are then skipped like any other.
                        e.a.a(fieldName,MocarCarType)
                    }
                }
                // Steps over an object or array value in full so the next nextToken lands on a
                // field name; for a scalar it has no effect.
                jp.skipChildren()
            }
            return MocarCarType(id,name,carBrand,vehicleType,enduranceMileage,energyConsumption,fuelType,energyCapacity,seating,color,description,mapIcon,imgMin)
        }

        override fun serializeFields(o: MocarCarType, generator: JsonGenerator) {
          writeFields(o,generator)
        }

        /**
         * Emits only the fields, with no START_OBJECT or END_OBJECT, under the same keys the
         * parser reads, so a written object parses back to an equal value.
         */
        protected fun writeFields(t: MocarCarType, jg: JsonGenerator) {
            jg.writeNumberField("id",t.id)
            jg.writeStringField("name",t.name)
            jg.writeStringField("carBrand",t.carBrand)
            jg.writeStringField("vehicleType",t.vehicleType)
            jg.writeNumberField("enduranceMileage",t.enduranceMileage)
            jg.writeNumberField("energyConsumption",t.energyConsumption)
            jg.writeNumberField("fuelType",t.fuelType)
            jg.writeNumberField("energyCapacity",t.energyCapacity)
            jg.writeNumberField("seating",t.seating)
            jg.writeStringField("color",t.color)
            jg.writeStringField("description",t.description)
            jg.writeStringField("mapIcon",t.mapIcon)
            jg.writeStringField("imgMin",t.imgMin)
        }

    }


}
