/*
 * Runs a place search screen: typing fetches location suggestions, an empty query shows saved
 * history under a current-location header, and choosing a row ends the screen. The search view
 * listener drives performSearch, which fills PoiSearchAdapter through its asynchronous callback.
 * The searching flag and searchQuery are shared between the listener, the callback and the click
 * handlers. Every pick goes through saveHistory, which writes the history to preferences, posts
 * the pick on EventBus and then calls finish.
 */
package com.zallerex.mobikeapp.ui.parkawardmap

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.baidu.middleware.search.ERRORNO
import com.baidu.middleware.search.OnGetSuggestionResultListener
import com.baidu.middleware.search.SuggestionInfo
import com.baidu.middleware.search.SuggestionResult
import com.baidu.middleware.util.CoordType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.zallerex.android.os.MainThread
import com.zallerex.android.appResources
import com.zallerex.common.util.JsonUtils
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.activity.riding.data.PoiInfo
import com.zallerex.mobikeapp.activity.riding.data.RidingDataUploader
import com.zallerex.mobikeapp.adapter.PoiSearchAdapter
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ToolbarConfig
import com.zallerex.mobikeapp.app.noShowTitleToolbarConfig
import com.zallerex.mobikeapp.model.utils.AppPreferences
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.ui.logApiErrorSilently
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.mobikeapp.util.LocationProviderHolder
import com.zallerex.mobikeapp.util.MapSearchManager

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus

import java.util.ArrayList
import java.util.LinkedList

class ParkingAwardAddressSearchActivity : ZallerexActivity(), SplashConfigProvider {
    /**
     * True while the query is empty; suggestion callbacks are dropped while it is set, so results
     * arriving after the text was cleared cannot overwrite the history view.
     */
    private var searching: Boolean = false
    /**
     * LinkedList so saveHistory can push entries to the front; it is replaced in
     * initHeaderAndFooter by the stored list.
     */
    private var historyList = LinkedList<PoiInfo>()
    /**
     * Last text sent to performSearch, reported along with the chosen place by the click handlers.
     */
    private var searchQuery = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mpl_adress_search)
        initViews()
    }

    private fun initViews() {
        initHeaderAndFooter()
        initSearchView()
    }

    /**
     * Must run after initHeaderAndFooter, because the listener uses adapter, headerView and
     * footerView, which are lateinit.
     */
    private fun initSearchView() {
        searchView = findViewById(R.id.search_view)
        searchView.apply {
            isIconified = false               // 展开控件，所有菜单项坍塌消失
            setIconifiedByDefault(false)      // 不显示缩放按钮
            queryHint = getSearchHint()          // 设置查询占位文字

            val searchTextView = findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
            searchTextView.setTextColor(Color.BLACK)   // 设置查询字体颜色
            searchTextView.setHintTextColor(ContextCompat.getColor(this@ParkingAwardAddressSearchActivity   ,R.color.select_normal_color))  // 设置占位符字体颜色
            setOnQueryTextListener(object : SearchView.OnQueryTextListener  {

                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Submit only starts a search and leaves searching as it is.
                    query?.let { performSearch(it) }
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Clearing the text rebuilds the history view: the header and the
                    // clear-history footer are put back only if missing, so repeated clears do not
                    // stack duplicates.
                    if (newText.isNullOrEmpty()) {
                        searchQuery = ""
                        if (adapter.headerLayoutCount == 0) {
                            adapter.addHeaderView(headerView)
                        }
                        searching = true
                        if (adapter.footerLayoutCount == 0) {
                            adapter.addFooterView(footerView)
                        }
                        adapter.setNewData(historyList)
                        updateHistoryVisibility()
                    } else {
                        // The flag is reset only after the request is started; results are shown
                        // only once it is false.
                        performSearch(newText)
                        searching = false

                    }
                    return true
                }
            })
        }

    }

    private lateinit var searchView: SearchView

    private lateinit var recyclerView: RecyclerView

    private lateinit var adapter: PoiSearchAdapter

    private lateinit var headerView: View
    private lateinit var footerView: View

    private lateinit var emptyView: View

    private lateinit var headerText: TextView
    private lateinit var headerTitle: TextView
    private lateinit var emptyTextView: TextView
    private lateinit var historyTitle: TextView

    /**
     * Builds the header (current location plus history title), the footer that clears history and
     * the empty view, then attaches the loaded history to the adapter.
     */
    private fun initHeaderAndFooter() {

        footerView = View.inflate(this, R.layout.poi_search_list_footview, null)
        headerView = View.inflate(this, R.layout.poi_parking_search_header, null)
        emptyView = View.inflate(this, R.layout.poi_search_empty_view, null)
        emptyTextView = emptyView.findViewById(R.id.search_empty_view)
        headerText = headerView.findViewById(R.id.content)
        headerTitle = headerView.findViewById(R.id.title)

        // The header first shows the provider's cached address text, and the reverse-geocode
        // result below replaces it once it arrives.
        headerText.text = LocationProviderHolder.getProvider().addressText
        headerTitle.text = getString(R.string.zallerex_location_current)

        historyTitle = headerView.findViewById<TextView>(R.id.title_history)

        val implementationType = ImplementationType.fromLocationAndGooglePlayServiceAvailability(currentLocation())
        // The returned subscription is handed to beforeDestroy; errors go to logApiErrorSilently,
        // so the cached text stays on failure.
        beforeDestroy(MidMapper.create(implementationType).reverseGeocode(currentLocation()).subscribe(Consumer { result ->
            val address = result?.poiInfo?.address ?: result.address
            val name = result?.poiInfo?.name ?: getString(R.string.zallerex_location_current)
            // Text updates are posted to the main thread with zero delay, since the callback may
            // run on another thread.
            MainThread.postOnMainThreadDelayed(SetAddressTextRunnable(headerText, address), 0)
            MainThread.postOnMainThreadDelayed(SetNameTextRunnable(headerTitle, name), 0)

        }, logApiErrorSilently))

        footerView.setOnClickListener { clearHistory() }

        headerView.setOnClickListener {
            val poiInfo = currentLocation()
            // Type 3 marks the current location, so saveHistory passes it on without adding it to
            // history.
            val history = PoiInfo(3, poiInfo, "", "")
            saveHistory(history)
            RidingDataUploader.uploadPoiSearch(history, searchQuery, 1)
        }

        adapter = PoiSearchAdapter(R.layout.poi_search_sug_item)
        adapter.setHeaderView(headerView)
        adapter.setEmptyView(emptyView)
        adapter.setHeaderAndEmpty(true)
        // The cast holds because loadHistory asks for a LinkedList through its TypeToken.
        historyList = loadHistory() as LinkedList<PoiInfo>
        // The footer is added only when there is history to clear.
        if (historyList.size > 0) {
            adapter.addFooterView(footerView)
        }
        adapter.addData(historyList)
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { quickAdapter, _, position ->
            val poi = quickAdapter.getItem(position) as PoiInfo
            saveHistory(poi)
            RidingDataUploader.uploadPoiSearch(poi, searchQuery)

        }
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        updateHistoryVisibility()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home, R.id.action_search -> {
                NetworkUtils.hideKeyboard(this, searchView)
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun finish() {
        NetworkUtils.hideKeyboard(this, searchView)
        super.finish()
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.still, 0)
        }
    }

    /**
     * Does nothing when there is no history. Otherwise it empties the rows, hides the history
     * title, deletes the stored key, clears the in-memory list and drops the footer.
     */
    private fun clearHistory() {
        if (historyList.size < 1) return
        adapter.setNewData(null)
        updateHistoryVisibility()
        AppPreferences.getInstance().remove(historyKey)
        historyList.clear()
        adapter.removeFooterView(footerView)
    }

    /**
     * Type 1 is a fresh suggestion: it is retyped as 2 and put first. Type 2 is already a history
     * entry and is moved to the front; remove only finds it if PoiInfo equality matches the
     * stored item. Type 3 is the current-location header and is never added to history.
     */
    private fun saveHistory(poi: PoiInfo) {
        // Branches on the entry's type; see the comment above.
        when (poi.type) {
            1 -> {
                poi.type = 2
                historyList.addFirst(poi)
            }
            2 -> {
                historyList.remove(poi)
                historyList.addFirst(poi)
            }
            3 -> {
            }
        }
        // Only the first nine entries are stored. For example, with nine saved entries a new pick
        // makes ten in memory, and the oldest is not written.
        AppPreferences.getInstance().putString(historyKey, JsonUtils.toJson(historyList.take(9))).apply()
        // Listeners receive the chosen PoiInfo before the screen closes, and type 3 picks are
        // posted too.
        EventBus.getDefault().post(poi)
        finish()
    }

    /**
     * Reads the JSON stored under historyKey and returns a new empty list when parsing yields
     * null.
     */
    private fun loadHistory(): List<PoiInfo> {
        val list = JsonUtils.fromJson<List<PoiInfo>>(AppPreferences.getInstance().getString(historyKey, ""), object : TypeToken<LinkedList<PoiInfo>>() {}.type)
        return list ?: LinkedList()
    }


    override fun initToolbar() {
        // 定制ToolBar布局
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            mToolbar = toolbar
            setSupportActionBar(toolbar)
            title = ""
            // The title is hidden both by clearing it and by disabling the title display on the
            // action bar.
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
    }

    override fun getToolbarConfig(): ToolbarConfig {
        return noShowTitleToolbarConfig
    }


    private fun performSearch(query: String) {

        searchQuery = query
        MapSearchManager.getInstance().requestSuggestions(query, LocationProviderHolder.getProvider().cityName, object : OnGetSuggestionResultListener {
            override fun onGetSuggestionResult(result: SuggestionResult?) {
                // Rows are replaced only for an error-free result with a suggestion list, and only
                // while searching is false.
                if (result != null && result.suggestionInfo != null && result.error == ERRORNO.NO_ERROR) {
                    if (!searching) {
                        // The current-location header is removed while suggestions are shown;
                        // onQueryTextChange adds it back when the text is cleared.
                        adapter.removeHeaderView(headerView)
                        adapter.setNewData(null)
                        adapter.run { val suggestions = result.suggestionInfo
                            // Suggestions without coordinates are dropped and the rest become type
                            // 1 rows. For example, five suggestions with two missing a location
                            // give three rows.
                            val infoList = suggestions.filter({ it.location != null }).mapTo(ArrayList(suggestions.size))
                            { PoiInfo(1, toLocation(it), it.key, it.address) }
                            infoList.forEach { addData(it) }
                            // With nothing left, the not-found text is put on the empty view;
                            // otherwise the clear-history footer is removed so it does not trail
                            // the suggestions.
                            if (itemCount == 0) {
                                emptyTextView.text = getString(R.string.zallerex_search_not_found)
                                setEmptyView(emptyView)
                            } else {
                                removeFooterView(footerView)
                            }
                        }
                        adapter.notifyDataSetChanged()




                        updateHistoryVisibility()
                    }
                } else {
                    // On failure or an error code the list is emptied and the not-found message
                    // shown, again only while searching is false.
                    if (!searching) {
                        adapter.setNewData(null)
                        updateHistoryVisibility()
                        emptyTextView.text = getString(R.string.zallerex_search_not_found)
                        adapter.setEmptyView(emptyView)
                    }
                }
            }
        })


    }

    /**
     * historyTitle sits inside the header, so it is shown only when the adapter holds at least one
     * data row.
     */
    private fun updateHistoryVisibility() {
        if (adapter.data.size > 0) {
            historyTitle.visibility = View.VISIBLE
        } else {
            historyTitle.visibility = View.GONE
        }
    }

    /**
     * Maps the suggestion's coordinate type onto the app's enum. WGS84 stays WGS84, while GCJ02,
     * BD09LL and any other value are all labelled GCJ02. The other arguments are fixed values, the
     * current city code and the current time in milliseconds as a Double.
     */
    fun toLocation(suggestionInfo: SuggestionInfo): Location {
        var coordinateType = CoordinateType.GCJ02
        when (suggestionInfo.type) {
            CoordType.GCJ02 -> coordinateType = CoordinateType.GCJ02
            CoordType.BD09LL -> coordinateType = CoordinateType.GCJ02
            CoordType.WGS84 -> {
                coordinateType = CoordinateType.WGS84
            }
            else -> {
            }
        }
        return Location(suggestionInfo.location.latitude, suggestionInfo.location.longitude, coordinateType,
                0.0, 0.0, 50.0, null, "",
                ApiManager.getInstance().cityCode, ApiManager.getInstance().cityCode, false,
                System.currentTimeMillis().toDouble(), ApiManager.getInstance().cityCode, "", "", "", 0.0)
    }


    fun getSearchHint(): String {
        // The non-null assertion throws if appResources returns null for this string.
        return appResources.getString(R.string.zallerex_parking_award_search_hint)!!
    }

    companion object {
        /**
         * Preference key under which the history JSON is stored and removed.
         */
        private val historyKey = "parking_search_poi_history"
    }
    /**
     * Holds the view and text until the main thread runs it, then sets the header address.
     */
    class SetAddressTextRunnable( private val view: TextView, private val text: String) : Runnable {
        override fun run() {
            view.text = text

        }
    }
    /**
     * Same as SetAddressTextRunnable, but used for the header title.
     */
    class SetNameTextRunnable( private val view: TextView, private val text: String) : Runnable {
        override fun run() {
            view.text = text

        }
    }

}
