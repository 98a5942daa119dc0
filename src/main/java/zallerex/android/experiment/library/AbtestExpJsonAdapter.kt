/*
 * Reads and writes AbtestExp values as JSON objects through Moshi, using per-type adapters built
 * once from the Moshi instance passed to the constructor. fromJson matches each key by its index
 * in options, fills a nullable local, and rejects JSON null for every field except config. Keys
 * that are absent fall back to the values of a freshly constructed AbtestExp. toJson writes all
 * nine keys in a fixed order and refuses a null top-level value.
 */
package zallerex.android.experiment.library

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * JSON adapter for [AbtestExp], in the form of a Moshi generated adapter.
 */
@Suppress("unused")
class AbtestExpJsonAdapter(moshi: Moshi) : JsonAdapter<AbtestExp>() {

    /**
     * selectName returns the position of a key in this list, so the order must match the when
     * branches in fromJson; for example, "samplingRatio" is index 7.
     */
    private val options = JsonReader.Options.of(
        "expId", "layerId", "factorTag", "groupField",
        "abtestGroups", "config", "isSampling",
        "samplingRatio", "partitionType"
    )

    /**
     * Shared by the three Int keys: expId, layerId and samplingRatio.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "expId")

    /**
     * Shared by the two String keys: factorTag and partitionType.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "factorTag")

    private val groupFieldTypeAdapter =
        moshi.adapter<GroupFieldType>(GroupFieldType::class.java, emptySet(), "groupField")

    private val listOfAbtestGroupAdapter = moshi.adapter<List<AbtestGroup>?>(
        Types.newParameterizedType(List::class.java, AbtestGroup::class.java),
        emptySet(), "abtestGroups"
    )

    /**
     * config is the only field whose decoded null is stored as it is, rather than raising an
     * error.
     */
    private val nullableConfigAdapter = moshi.adapter<Config?>(Config::class.java, emptySet(), "config")

    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "isSampling")

    override fun fromJson(reader: JsonReader): AbtestExp {

        // Each local stays null until its key is read, so for every field except config, null here
        // means the key was absent.
        var expId: Int? = null
        var layerId: Int? = null
        var factorTag: String? = null
        var groupField: GroupFieldType? = null
        var abtestGroups: List<AbtestGroup>? = null
        var config: Config? = null
        var isSampling: Boolean? = null
        var samplingRatio: Int? = null
        var partitionType: String? = null

        // config may itself be null, so this flag records whether the key appeared at all. An
        // explicit "config": null is then kept instead of being replaced by the default.
        var configSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a non-null field fails with the reader's path in the message. It
                // does not fall back to the default.
                0 -> expId = intAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'expId' was null at ${reader.path}"
                )
                1 -> layerId = intAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'layerId' was null at ${reader.path}"
                )
                2 -> factorTag = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'factorTag' was null at ${reader.path}"
                )
                3 -> groupField = groupFieldTypeAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'groupField' was null at ${reader.path}"
                )
                4 -> abtestGroups = listOfAbtestGroupAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'abtestGroups' was null at ${reader.path}"
                )
                5 -> {
                    config = nullableConfigAdapter.fromJson(reader)
                    configSet = true
                }
                6 -> isSampling = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'isSampling' was null at ${reader.path}"
                )
                7 -> samplingRatio = intAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'samplingRatio' was null at ${reader.path}"
                )
                8 -> partitionType = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'partitionType' was null at ${reader.path}"
                )
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys take the value a new AbtestExp() has. For example, {"expId":5} gives expId 5
        // with every other field at its default, and config keeps its default only when configSet
        // is false.
        return AbtestExp().copy(
            expId = expId ?: AbtestExp().expId,
            layerId = layerId ?: AbtestExp().layerId,
            factorTag = factorTag ?: AbtestExp().factorTag,
            groupField = groupField ?: AbtestExp().groupField,
            abtestGroups = abtestGroups ?: AbtestExp().abtestGroups,
            config = if (configSet) config else AbtestExp().config,
            isSampling = isSampling ?: AbtestExp().isSampling,
            samplingRatio = samplingRatio ?: AbtestExp().samplingRatio,
            partitionType = partitionType ?: AbtestExp().partitionType
        )
    }

    /**
     * Keys are written in the same order as options, so output read back through fromJson fills
     * every field.
     */
    override fun toJson(writer: JsonWriter, value: AbtestExp?) {
        // A null AbtestExp cannot be written directly; a nullSafe() wrapper is needed to write
        // nulls.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("expId")
        intAdapter.toJson(writer, value.expId)
        writer.name("layerId")
        intAdapter.toJson(writer, value.layerId)
        writer.name("factorTag")
        stringAdapter.toJson(writer, value.factorTag)
        writer.name("groupField")
        groupFieldTypeAdapter.toJson(writer, value.groupField)
        writer.name("abtestGroups")
        listOfAbtestGroupAdapter.toJson(writer, value.abtestGroups)
        writer.name("config")
        nullableConfigAdapter.toJson(writer, value.config)
        writer.name("isSampling")
        booleanAdapter.toJson(writer, value.isSampling)
        writer.name("samplingRatio")
        intAdapter.toJson(writer, value.samplingRatio)
        writer.name("partitionType")
        stringAdapter.toJson(writer, value.partitionType)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AbtestExp)"
    }
}
