package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * Data class, so equality compares all thirteen fields; an instance built from the all-default
 * values equals the shared empty one.
 */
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

    companion object:f(){
        /**
         * One shared default instance; every non-object input and every absent field falls back to
         * these zero and empty-string values.
         */
        private val empty= MocarCarType(0,"","","",0,0,0,0,0,"","","","")
        override fun getEmpty(): Any {
          return emptyInstance()
        }
        override fun parse(parser: JsonParser): Any {
            return parseCarType(parser)
        }
        fun emptyInstance():MocarCarType{
            return empty
        }
        /**
         * Never returns null: a non-object value yields the shared empty instance, and a missing
         * field keeps its default.
         */
        fun parseCarType(jp: JsonParser):MocarCarType{
            // Anything but an object start, including JSON null, is skipped whole so the caller's
            // parser stays aligned.
            if(jp.l()!= JsonToken.START_OBJECT){
                jp.j()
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
            // Each pass reads a field name, moves onto its value, reads it, then skips past it;
            // the loop stops at the closing brace.
            while (jp.f()!=JsonToken.END_OBJECT){
                val fieldName = jp.s()
                jp.f()
                when(fieldName){
                    "id"->{ id=jp.K() }
                    "name"->{name= jp.a("") }
                    "carBrand"->{ carBrand= jp.a("") }
                    "vehicleType"->{ vehicleType= jp.a("") }
                    "enduranceMileage"->{enduranceMileage= jp.K() }
                    "energyConsumption"->{  energyConsumption=jp.K() }
                    "fuelType"->{ fuelType= jp.K() }
                    "energyCapacity"->{ energyCapacity=jp.K() }
                    "seating"->{seating= jp.K() }
                    "color"->{ color= jp .a("") }
                    "description"->{ description= jp.a("") }
                    "mapIcon"->{  mapIcon= jp.a("") }
                    "imgMin"->{ imgMin= jp.a("") }
                    else->{
                        // Unknown field names are handed off with this companion as context
                        // instead of failing the parse.
                        e.a_4.a(fieldName,MocarCarType)
                    }
                }
                // Runs for every field, known or not, so an unread nested value cannot leave the
                // loop inside it.
                jp.j()
            }
            return MocarCarType(id,name,carBrand,vehicleType,enduranceMileage,energyConsumption,fuelType,energyCapacity,seating,color,description,mapIcon,imgMin)
        }

        override fun serializeFields(o: Any, generator: JsonGenerator) {
          writeFields(o as MocarCarType,generator)
        }

        /**
         * Field names written here match the names read in parseCarType, so output read back gives
         * an equal instance.
         */
        protected fun writeFields(t: MocarCarType, jg: JsonGenerator) {
            jg.a("id",t.id)
            jg.a("name",t.name)
            jg.a("carBrand",t.carBrand)
            jg.a("vehicleType",t.vehicleType)
            jg.a("enduranceMileage",t.enduranceMileage)
            jg.a("energyConsumption",t.energyConsumption)
            jg.a("fuelType",t.fuelType)
            jg.a("energyCapacity",t.energyCapacity)
            jg.a("seating",t.seating)
            jg.a("color",t.color)
            jg.a("description",t.description)
            jg.a("mapIcon",t.mapIcon)
            jg.a("imgMin",t.imgMin)
        }

    }


}
