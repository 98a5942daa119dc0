/*
 * Holds two unlock switches and converts them to and from JSON by walking Jackson tokens by hand.
 * parse reads the object the parser is currently on, and serializeFields writes the same two keys
 * back. The JSON key enforceNearByUnlock feeds the property enableNearbyUnlock, so renaming either
 * side alone breaks the round trip.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class UnlockConfig(
    @JvmField val enforceBlueToothUnlock: Boolean,
    @JvmField val enableNearbyUnlock: Boolean
) :Serializable{
    companion object: f<UnlockConfig>() {
        override fun getEmpty(): UnlockConfig = empty
        @JvmField val empty = UnlockConfig(false ,false)
        override fun parse(jp: JsonParser): UnlockConfig {
            // If the current token does not start an object (for example a null or a number), the
            // value is skipped and the shared all-false instance is returned.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var enforceBlueToothUnlock = false
            var enableNearbyUnlock = false 
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                "enforceBlueToothUnlock" -> enforceBlueToothUnlock = jp.valueAsBoolean
                "enforceNearByUnlock" -> enableNearbyUnlock = jp.valueAsBoolean
                else -> e.a(fieldName, UnlockConfig)
                }
                jp.skipChildren()
            }
            return UnlockConfig(enforceBlueToothUnlock, enableNearbyUnlock)
        }
        override fun serializeFields(t: UnlockConfig, jg: JsonGenerator) {
            jg.writeBooleanField("enforceBlueToothUnlock", t.enforceBlueToothUnlock)
            jg.writeBooleanField("enforceNearByUnlock", t.enableNearbyUnlock)
        }
    }
}
