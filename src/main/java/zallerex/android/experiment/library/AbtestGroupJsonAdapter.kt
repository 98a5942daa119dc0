/*
 * Converts AbtestGroup to and from JSON objects with Moshi, handing each field to a sub-adapter
 * built once in the constructor. fromJson reads keys in any order and collects values in local
 * variables. It then copies them over a default-constructed AbtestGroup, so absent keys keep its
 * defaults. Required fields reject an explicit JSON null with JsonDataException, while
 * partitionSerialNums, partitionSerialNums64 and dilutionRatio accept it. toJson writes all nine
 * keys in a fixed order.
 */
package zallerex.android.experiment.library

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AbtestGroupJsonAdapter(moshi: Moshi) : JsonAdapter<AbtestGroup>() {
    /**
     * The position of each name here is the branch number in fromJson's when, so reordering or
     * inserting names means renumbering those branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("expId", "groupId", "groupType", "partitionSerialNums", "partitionSerialNums64", "useBase64Nums", "dilutionRatio",
								              "abtestStrategies", "whiteList")
    /**
     * Shared by expId and groupId, which both read through this one adapter.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "expId")
    private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java, emptySet(), "groupType")
    /**
     * Nullable, so a JSON null for this key is stored as null instead of being rejected.
     */
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Integer::class.java), emptySet(), "partitionSerialNums")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "partitionSerialNums64")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "useBase64Nums")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Integer::class.java, emptySet(), "dilutionRatio")
    private val listOfStrategyAdapter: JsonAdapter<List<Strategy>> = moshi.adapter(Types.newParameterizedType(List::class.java, Strategy::class.java), emptySet(), "abtestStrategies")
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "whiteList")
    
    override fun fromJson(reader: JsonReader): AbtestGroup {
        var expId: Int? = null
        var groupId: Int? = null
        var groupType: GroupType? = null
        var partitionSerialNums: List<Int>? = null
        var partitionSerialNums64: String? = null
        var useBase64Nums: Boolean? = null
        var dilutionRatio: Int? = null
        var abtestStrategies: List<Strategy>? = null
        var whiteList: List<String>? = null
        // These flags tell an absent key from an explicit null for the three nullable fields,
        // where a null local alone cannot show whether the default should be kept.
        var partitionSerialNumsSet = false
        var partitionSerialNums64Set = false
        var dilutionRatioSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present key with a null value fails here. An absent key leaves the local null,
                // and the field later takes the default.
                0 -> expId = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'expId' was null at ${reader.path}")
                1 -> groupId = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'groupId' was null at ${reader.path}")
                2 -> groupType = groupTypeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'groupType' was null at ${reader.path}")
                // For {"partitionSerialNums": null} the flag is set, so the result holds null even
                // when the default differs. Without the key, the default is kept.
                3 -> {
                    partitionSerialNums = nullableListOfIntAdapter.fromJson(reader)
                    partitionSerialNumsSet = true
                }
                4 -> {
                    partitionSerialNums64 = nullableStringAdapter.fromJson(reader)
                    partitionSerialNums64Set = true
                }
                5 -> useBase64Nums = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'useBase64Nums' was null at ${reader.path}")
                6 -> {
                    dilutionRatio = nullableIntAdapter.fromJson(reader)
                    dilutionRatioSet = true
                }
                7 -> abtestStrategies = listOfStrategyAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'abtestStrategies' was null at ${reader.path}")
                8 -> whiteList = listOfStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'whiteList' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Called only after the loop has consumed every name and value pair of the object.
        reader.endObject()
        // Missing fields fall back to the defaults of AbtestGroup
        val result = AbtestGroup()
        // Required fields fall back with ?: because their locals are null only when the key was
        // absent; the nullable ones check their flag instead. Example: input {"expId": 5} yields a
        // default group with only expId replaced by 5.
        return result.copy(
            expId = expId ?: result.expId,
            groupId = groupId ?: result.groupId,
            groupType = groupType ?: result.groupType,
            partitionSerialNums = if (partitionSerialNumsSet) partitionSerialNums else result.partitionSerialNums,
            partitionSerialNums64 = if (partitionSerialNums64Set) partitionSerialNums64 else result.partitionSerialNums64,
            useBase64Nums = useBase64Nums ?: result.useBase64Nums,
            dilutionRatio = if (dilutionRatioSet) dilutionRatio else result.dilutionRatio,
            abtestStrategies = abtestStrategies ?: result.abtestStrategies,
            whiteList = whiteList ?: result.whiteList
        )
    }
    
    override fun toJson(writer: JsonWriter, value_: AbtestGroup?) {
        if (value_ == null) {
            // Null is refused here; wrapping the adapter with nullSafe() makes Moshi write JSON
            // null before this method is reached.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are written in the same order as the options list, although fromJson accepts keys
        // in any order.
        writer.beginObject()
        writer.name("expId")
        intAdapter.toJson(writer, value_.expId)
        writer.name("groupId")
        intAdapter.toJson(writer, value_.groupId)
        writer.name("groupType")
        groupTypeAdapter.toJson(writer, value_.groupType)
        writer.name("partitionSerialNums")
        nullableListOfIntAdapter.toJson(writer, value_.partitionSerialNums)
        writer.name("partitionSerialNums64")
        nullableStringAdapter.toJson(writer, value_.partitionSerialNums64)
        writer.name("useBase64Nums")
        booleanAdapter.toJson(writer, value_.useBase64Nums)
        writer.name("dilutionRatio")
        nullableIntAdapter.toJson(writer, value_.dilutionRatio)
        writer.name("abtestStrategies")
        listOfStrategyAdapter.toJson(writer, value_.abtestStrategies)
        writer.name("whiteList")
        listOfStringAdapter.toJson(writer, value_.whiteList)
        writer.endObject()
    }
    
    override fun toString(): String = "GeneratedJsonAdapter(AbtestGroup)"
}
