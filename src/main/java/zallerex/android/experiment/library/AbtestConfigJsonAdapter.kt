/*
 * Converts AbtestConfig to and from JSON with Moshi, reading the two known keys by index and
 * writing them back in a fixed order. Reading tolerates missing and unknown keys but rejects
 * explicit nulls, while writing rejects a null config.
 */
package zallerex.android.experiment.library

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.io.IOException

class AbtestConfigJsonAdapter(moshi: Moshi) : JsonAdapter<AbtestConfig>() {
    /**
     * selectName returns the position in this list, so 0 means factorTag and 1 means abtestExp;
     * reordering these names would swap the branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("factorTag", "abtestExp")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "factorTag")
    private val abtestExpAdapter: JsonAdapter<AbtestExp> = moshi.adapter(AbtestExp::class.java, emptySet(), "abtestExp")
    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): AbtestConfig {

        reader.beginObject()
        // A null here means the key was absent, since a present null value throws instead.
        var factorTag: String? = null
        var abtestExp: AbtestExp? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    factorTag = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'factorTag' was null at ${reader.getPath()}")
                }
                1 -> {
                    abtestExp = abtestExpAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'abtestExp' was null at ${reader.getPath()}")
                }
                // Unknown name: skip it together with its value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys take the data class defaults, e.g. {"factorTag":"a"} yields factorTag a and
        // a default AbtestExp().
        return AbtestConfig(
                factorTag = factorTag ?: AbtestConfig().factorTag,
                abtestExp = abtestExp ?: AbtestConfig().abtestExp
        )
    }

    override fun toString(): String = "GeneratedJsonAdapter(AbtestConfig)"
    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, config: AbtestConfig?) {
        // Nullable values must go through nullSafe(); here a null config fails before anything is
        // written.
        config ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("factorTag")
        stringAdapter.toJson(writer, config.factorTag)
        writer.name("abtestExp")
        abtestExpAdapter.toJson(writer, config.abtestExp)
        writer.endObject()
    }
}
