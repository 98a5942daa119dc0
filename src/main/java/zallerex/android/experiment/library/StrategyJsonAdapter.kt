/*
 * Reads and writes Strategy as a JSON object with the fields "key" and "weight" through Moshi.
 * fromJson collects the fields it knows, skips the rest, then copies them over a default Strategy,
 * so absent fields keep their defaults. toJson writes both fields every time.
 */
package zallerex.android.experiment.library

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StrategyJsonAdapter(moshi: Moshi) : JsonAdapter<Strategy>() {
    /**
     * selectName returns the position of the name in this list, so 0 means "key" and 1 means
     * "weight"; reordering the list means changing the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("key", "weight")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "key")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "weight")

    override fun fromJson(reader: JsonReader): Strategy {
        var key: String? = null
        var weight: String? = null
        // Separates an explicit "weight": null, which sets weight to null, from a missing weight,
        // which keeps the default.
        var weightSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are skipped together with their values, e.g.
                    // {"key":"a","extra":1} gives key "a" and the default weight.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> key = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'key' was null at ${reader.path}")
                1 -> {
                    weight = nullableStringAdapter.fromJson(reader)
                    weightSet = true
                }
            }
        }
        reader.endObject()
        // Fields absent from the JSON keep the defaults of a freshly built Strategy
        val defaultInstance = Strategy()
        return defaultInstance.copy(
                key = key ?: defaultInstance.key,
                weight = if (weightSet) weight else defaultInstance.weight
        )
    }

    override fun toJson(writer: JsonWriter, value: Strategy?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("key")
        stringAdapter.toJson(writer, value.key)
        writer.name("weight")
        nullableStringAdapter.toJson(writer, value.weight)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Strategy)"
}
