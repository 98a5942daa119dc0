/*
 * Holds the single ExpManager, which links experiment lookup to stored configurations and reports
 * events through the caller's IExpConfig. init must run first: it sets the config, crowd
 * attributes and storage, builds the AbtestHelper, then loads cached configs and starts a server
 * refresh. refreshExpConfig fetches the experiment list, replaces the stored entries and signals
 * the callback. The typed getters and metric all go through AbtestHelper.get and turn any
 * exception into a default value.
 */
package zallerex.android.experiment.service

import android.content.Context
import android.support.v4.util.ArrayMap
import com.meituan.android.cipstorage.CipStorageDirs
import com.meituan.android.cipstorage.CipStorageType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import zallerex.android.experiment.callback.IExpConfig
import zallerex.android.experiment.callback.IInitCallBack
import zallerex.android.experiment.library.AbtestConfig
import zallerex.android.experiment.library.AbtestEvent
import zallerex.android.experiment.library.AbtestHelper
import zallerex.android.experiment.library.ConfigSource
import zallerex.android.experiment.library.ReportHandler
import zallerex.android.experiment.utils.NetUtils
import zallerex.android.experiment.utils.VersionUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class ExpManager private constructor() {
    private lateinit var abtestHelper: AbtestHelper
    private lateinit var expConfig: IExpConfig
    private var callBack: IInitCallBack? = null
    /**
     * Fixed attributes describing this client, filled in init and handed to AbtestHelper.
     */
    private val crowdMap: ArrayMap<String, String> = ArrayMap()

    companion object {
        // Single shared instance; the constructor is private, so all access goes through here or
        // the top-level expManager.
        var expManager: ExpManager = ExpManager()
    }

    fun init(context: Context, iExpConfig: IExpConfig, callBack: IInitCallBack?) {
        this.expConfig = iExpConfig
        this.callBack = callBack
        crowdMap.put("_platform", "android")
        crowdMap.put("_sdk_version", "2.0")
        crowdMap.put("_app_version", VersionUtil.getVersion(iExpConfig.version))
        CipStorageDirs.init(context)
        abtestHelper = AbtestHelper(
            object : ConfigSource {
                // Lets AbtestHelper load configurations through ConfigManager.
                override fun find(key: String,isServer:Boolean): AbtestConfig? {
                    return ConfigManager.getConfigure(key,isServer)
                }
            },
            crowdMap,
            object : ReportHandler {
                override fun report(data: AbtestEvent) {
                    // Copies each AbtestEvent field into a ValidExp for the caller's reportEvent.
                    iExpConfig.reportEvent(
                        ValidExp(
                            data.sdkVersion,
                            data.testId,
                            data.expId,
                            data.groupId,
                            data.groupFieldType,
                            data.groupFieldValue,
                            data.variation,
                            data.metricName,
                            data.metricValue,
                            data.testType
                        )
                    )
                }
            }
        )
        try {
            // Load failures are only logged, so init still completes with the helper built.
            ConfigManager.loadExpFromCache().loadExpFromServer()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun refreshExpConfig() {
        try {
            // The outer try only covers launching; the fetch and storage work run inside the
            // coroutine on the main dispatcher.
            GlobalScope.launch(Dispatchers.Main) {
            var result:String? = suspend {
                NetUtils.getServerExps(expConfig.envUrl, VersionUtil.getVersion(expConfig.version))
            }()
                // A null response leaves storage and the callback untouched.
                if (result!=null){
                    try {
                        val cipBusinessCenter = CipStorageDirs.getInstance(null, "bike_exp", 2)
                        val jsonObject = JSONArray(result)
                        val set = mutableSetOf<String>()
                        // Every stored entry is removed before writing, so experiments missing
                        // from the response disappear. A parse error partway through leaves only
                        // the entries written so far and no updated tag list.
                        cipBusinessCenter.clear(CipStorageType.USER_DATA)//删除
                        for (index in 0 until jsonObject.length()) {
                            val jObj: JSONObject = jsonObject.get(index) as JSONObject
                            // Each array element is stored whole under its factorTag, which
                            // getConfigure reads when asked for server data.
                            val factor_tag = jObj.getString("factorTag")
                            cipBusinessCenter.setString(
                                factor_tag,
                                jObj.toString(),
                                CipStorageType.USER_DATA
                            )
                            set.add(factor_tag)
                        }
                        // This tag list is what loadExpFromCache uses to fill the in-memory map.
                        cipBusinessCenter.setStringSet("bike_exp_list",set,CipStorageType.USER_DATA)
                        callBack?.onSuccess()
                    } catch (e: JSONException) {
                        callBack?.onError(e)
                        Timber.d("coroute----$e")
                    }
                }
            }
        } catch (e: Exception) {
            callBack?.onError(e)
        }
    }

    fun getSimpleExp(
        expName: String,
        paramId: String,
        queryMap: Map<String, String> = emptyMap(),
        isRootData: Boolean = false,
        olderIsTrue: Boolean = false
    ): Boolean {
        // Any failure, including an uninitialized manager, reads as olderIsTrue: not in test
        // unless the caller keeps the feature on where the experiment can't be read.
        return try {
            abtestHelper.get(expName, paramId, queryMap, isRootData).isTest
        } catch (e: Exception) {
            return olderIsTrue
        }
    }

    /**
     * Returns defaultValue when the lookup or conversion throws, for instance before init has set
     * abtestHelper.
     */
    fun getIntType(
        expName: String,
        paramId: String,
        type: String,
        queryMap: Map<String, String> = emptyMap(),
        isRootData: Boolean = false,
        defaultValue: Int = 0
    ): Int {
        return try {
            val exp = abtestHelper.get(expName, paramId, queryMap, isRootData)
            exp.getInt(type, defaultValue)
        } catch (e: Exception) {
            return defaultValue
        }
    }

    /**
     * Same fallback as getIntType, returning defaultValue, which is an empty string unless one is
     * given.
     */
    fun getStringType(
        expName: String,
        paramId: String,
        type: String,
        queryMap: Map<String, String> = emptyMap(),
        isRootData: Boolean = false,
        defaultValue: String = ""
    ): String {
        return try {
            val exp = abtestHelper.get(expName, paramId, queryMap, isRootData)
            exp.getString(type, defaultValue)
        } catch (e: Exception) {
            return defaultValue
        }
    }

    fun metric(
        expName: String,
        paramId: String,
        queryMap: Map<String, String> = emptyMap(),
        key: String,
        value: Int = 1
    ) {
        try {
            // Metric failures are discarded without logging; isRootData is not passed in this
            // call.
            val exp = abtestHelper.get(expName, paramId, queryMap)
            exp.metrics(key, value)
        } catch (e: Exception) {
        }
    }
}
