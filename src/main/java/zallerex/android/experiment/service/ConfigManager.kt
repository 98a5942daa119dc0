/*
 * Loads experiment configurations by factor tag and parses them into AbtestConfig.
 * loadExpFromCache copies the stored entries listed under "bike_exp_list" into an in-memory map.
 * getConfigure reads either that map or, for server lookups, the store itself.
 */
package zallerex.android.experiment.service

import android.support.v4.util.ArrayMap
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.meituan.android.cipstorage.CipStorageDirs
import com.meituan.android.cipstorage.CipStorageType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import zallerex.android.experiment.library.AbtestConfig
import zallerex.android.experiment.library.AbtestExp
import org.json.JSONObject

object ConfigManager {
    private var configMap:ArrayMap<String,String> = ArrayMap()


    /**
     * Parses the JSON string twice: Moshi builds the AbtestConfig, then abtestExp.selector is read
     * again as a Jackson tree and set on the experiment. Any failure, such as a missing string or
     * no selector object, returns an AbtestConfig with an empty first field and a default
     * AbtestExp.
     */
    fun getConfigure(factorTag: String,isServer:Boolean): AbtestConfig? {
        try {
            var configStr: String? = configMap.get(factorTag)
            val cipBusinessCenter = CipStorageDirs.getInstance(null, "bike_exp", 2)
            if(isServer==true){
                configStr  = cipBusinessCenter.getString(factorTag, "", CipStorageType.USER_DATA)
            }
            val moshi = Moshi.Builder().build()
            val adapter: JsonAdapter<AbtestConfig> = moshi.adapter(AbtestConfig::class.java)
            var abtestConfig = adapter.fromJson(configStr)
            val jsonObject: JSONObject = JSONObject(configStr)
            val abtestExpJson = jsonObject.getJSONObject("abtestExp")
            val selector = abtestExpJson.getJSONObject("selector")
            val mapper = ObjectMapper()
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            if (abtestConfig!=null) {
                val abtestexp = abtestConfig.abtestExp
                if (abtestexp!=null) {//有可能为空
                    val node = mapper.readTree(selector.toString())
                    abtestexp.selector = node
                }
            }
            return abtestConfig
        }catch (e:Exception){
            return AbtestConfig("", AbtestExp())
        }
    }

    fun loadExpFromCache(): ConfigManager {
        val cipBusinessCenter = CipStorageDirs.getInstance(null, "bike_exp", 2)
        val set = cipBusinessCenter.getStringSet("bike_exp_list",LinkedHashSet<String>()) as Set<String>
        set.forEach({
            configMap.put(it,cipBusinessCenter.getString(it, "", CipStorageType.USER_DATA))
        })
        return this
    }

    @Synchronized
    fun loadExpFromServer(): ConfigManager {
        // refreshExpConfig starts a coroutine and returns at once, so this call returns before the
        // server data is stored.
        expManager.refreshExpConfig()
        return this
    }

}
