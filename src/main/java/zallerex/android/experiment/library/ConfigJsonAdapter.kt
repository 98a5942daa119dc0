/*
 * Converts Config to and from a JSON object using one shared String adapter. fromJson gathers each
 * known field into a local and then overlays the locals on a default Config. toJson writes all
 * three names every time.
 */
package zallerex.android.experiment.library

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Generated JSON adapter.
 *
 * @see Config
 */
class ConfigJsonAdapter(moshi: Moshi) : JsonAdapter<Config>() {
  /**
   * selectName returns the index into this list, so its order must match the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("crowdSql", "abtestExp",
      "statLevel")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "crowdSql")

  override fun fromJson(reader: JsonReader): Config {
    var crowdSql: String? = null
    var abtestExp: String? = null
    var statLevel: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> crowdSql = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'crowdSql' was null at ${reader.path}")
        1 -> abtestExp = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'abtestExp' was null at ${reader.path}")
        2 -> statLevel = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'statLevel' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Fields missing from the input keep Config's defaults through copy, while an explicit JSON
    // null has already thrown above.
    val config = Config()
    return config.copy(
        crowdSql = crowdSql ?: config.crowdSql,
        abtestExp = abtestExp ?: config.abtestExp,
        statLevel = statLevel ?: config.statLevel
    )
  }

  override fun toJson(writer: JsonWriter, value: Config?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("crowdSql")
    stringAdapter.toJson(writer, value.crowdSql)
    writer.name("abtestExp")
    stringAdapter.toJson(writer, value.abtestExp)
    writer.name("statLevel")
    stringAdapter.toJson(writer, value.statLevel)
    writer.endObject()
  }

  /**
   * The 35 only presizes the builder; the result reads GeneratedJsonAdapter(Config).
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("Config").append(')')
  }
}
