/*
 * Drives an address search screen: onCreate fills the two saved-address rows from AppPreferences
 * and wires up the result list and the search field. Each edit of the field sends a suggestion
 * request for the current city. The answer arrives in onGetSuggestionResult, which replaces the
 * suggestions list and the adapter rows together so that a row's position indexes the list. A
 * tapped suggestion or saved address goes to postEventAndFinish, which posts a PoiLocation on the
 * default EventBus and closes the screen. Subclasses change the city, hint, address rows and the
 * final step through the open methods.
 */
package com.zallerex.mobikeapp

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.baidu.middleware.search.ERRORNO
import com.baidu.middleware.search.OnGetSuggestionResultListener
import com.baidu.middleware.search.SuggestionInfo
import com.baidu.middleware.search.SuggestionResult
import com.baidu.middleware.search.SuggestionSearch
import com.baidu.middleware.search.SuggestionSearchOption
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.model.data.CommonlyAddress
import com.zallerex.mobikeapp.model.event.PoiLocation
import com.zallerex.mobikeapp.model.utils.AppPreferences
import org.greenrobot.eventbus.EventBus

/**
 * Base of the address search screens: the places the map suggests for the typed keyword in the
 * city getAssetKey() names, and the saved home and company addresses. A pick is handed to
 * postEventAndFinish with its name.
 */
open class ActionSearchActivity : ZallerexActivity(), OnGetSuggestionResultListener {
    protected lateinit var firstimagestar: ImageView
    protected lateinit var firsttitle: TextView
    protected lateinit var firstcontent: TextView
    protected lateinit var secondimagestar: ImageView
    protected lateinit var secondtitle: TextView
    protected lateinit var secondcontent: TextView

    private lateinit var suggestionSearch: SuggestionSearch
    private lateinit var resultAdapter: ArrayAdapter<String>
    /**
     * Holds exactly the entries shown in resultAdapter, in the same order; the click handler
     * indexes it by row position.
     */
    private var suggestions: List<SuggestionInfo> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action_search)
        firstimagestar = findViewById<ImageView>(R.id.firstimagestar)!!
        firsttitle = findViewById<TextView>(R.id.firsttitle)!!
        firstcontent = findViewById<TextView>(R.id.firstcontent)!!
        secondimagestar = findViewById<ImageView>(R.id.secondimagestar)!!
        secondtitle = findViewById<TextView>(R.id.secondtitle)!!
        secondcontent = findViewById<TextView>(R.id.secondcontent)!!
        // The "showNormalAdr" extra hides the saved-address block when it is false; without the
        // extra the block shows.
        findViewById<View>(R.id.search_address_layout)!!.visibility = if (isAddressVisible()) View.VISIBLE else View.GONE
        refreshFirstAddress()
        refreshSecondAddress()
        // The address is read from AppPreferences at click time, not taken from what the rows
        // showed in onCreate.
        findViewById<View>(R.id.search_first_address)!!.setOnClickListener { pickAddress(AppPreferences.getInstance().firstAddress) }
        findViewById<View>(R.id.search_second_address)!!.setOnClickListener { pickAddress(AppPreferences.getInstance().secondAddress) }

        resultAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        val resultList = findViewById<ListView>(R.id.search_result_list)!!
        resultList.adapter = resultAdapter
        resultList.setOnItemClickListener { _, _, position, _ ->
            val info = suggestions[position]
            // The list holds only entries that have a point, so pt is set here; the suggestion's
            // key is passed on as the name.
            postEventAndFinish(PoiLocation(info.pt.latitude, info.pt.longitude), info.key)
        }

        suggestionSearch = SuggestionSearch.newInstance()
        // The listener is set before the text watcher exists, so no request can go out without it.
        suggestionSearch.setOnGetSuggestionResultListener(this)
        val searchEdit = findViewById<EditText>(R.id.search_edit)!!
        searchEdit.hint = getSearchHint()
        searchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.toString()?.trim() ?: ""
                // Trimmed text that is empty, such as text of only spaces, clears the list without
                // sending a request.
                if (keyword.isEmpty()) {
                    showSuggestions(emptyList())
                } else {
                    suggestionSearch.requestSuggestion(SuggestionSearchOption().city(getAssetKey()).keyword(keyword))
                }
            }
        })
    }

    override fun onDestroy() {
        // suggestionSearch is assigned partway through onCreate; this check keeps an early destroy
        // from reading the unassigned lateinit, which would throw.
        if (::suggestionSearch.isInitialized) {
            suggestionSearch.destroy()
        }
        super.onDestroy()
    }

    /**
     * Only suggestions that carry a location can be picked; an error lists none.
     */
    override fun onGetSuggestionResult(result: SuggestionResult?) {
        // A null result and an error status both clear the list.
        if (result == null || result.error != ERRORNO.NO_ERROR) {
            showSuggestions(emptyList())
        } else {
            showSuggestions(result.suggestionInfo?.filter { it.pt != null } ?: emptyList())
        }
    }

    private fun showSuggestions(list: List<SuggestionInfo>) {
        // Set together with the adapter rows; an empty list clears both.
        suggestions = list
        resultAdapter.clear()
        resultAdapter.addAll(list.map { it.key })
    }

    /**
     * A saved address row picks its place; a row with nothing saved does nothing.
     */
    private fun pickAddress(address: CommonlyAddress?) {
        if (address != null) {
            postEventAndFinish(PoiLocation(address.lat, address.lng), address.title)
        }
    }

    /**
     * The city the suggestions are searched in: that of the last known location.
     */
    protected open fun getAssetKey(): String = currentLocationOrNull()?.cityName ?: ""

    protected open fun isAddressVisible(): Boolean = intent.getBooleanExtra("showNormalAdr", true)

    protected open fun getSearchHint(): String = getString(R.string.ridehailing_search_hint)

    protected open fun refreshFirstAddress() {
        showAddress(AppPreferences.getInstance().firstAddress, firsttitle, firstcontent, firstimagestar)
    }

    protected open fun refreshSecondAddress() {
        showAddress(AppPreferences.getInstance().secondAddress, secondtitle, secondcontent, secondimagestar)
    }

    private fun showAddress(address: CommonlyAddress?, title: TextView, content: TextView, star: ImageView) {
        title.text = address?.title ?: ""
        content.text = address?.content ?: ""
        // A null address leaves both texts empty and the star unselected.
        star.isSelected = address != null
    }

    /**
     * This version posts only the location, ignores address, and closes the screen even when
     * poiLocation is null.
     */
    protected open fun postEventAndFinish(poiLocation: PoiLocation?, address: String?) {
        if (poiLocation != null) {
            EventBus.getDefault().post(poiLocation)
        }
        finish()
    }
}
