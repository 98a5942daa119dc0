/*
 * Base for map test screens: onCreate inflates the layout and builds a MapHolder over its map
 * container and overlay, and later lifecycle callbacks forward resume, pause and destroy to it.
 */
package com.zallerex.mobikeapp.car.map.test

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.map.MapHolder
import kotlinx.android.synthetic.main.car_index_fragment.*

abstract class BaseMapTestActivity : AppCompatActivity() {
    // Set in onCreate, so subclasses may use it only after calling super.onCreate.
    protected lateinit var mapHolder: MapHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.car_index_fragment)
        mapHolder = MapHolder(this)
        mapHolder.createMapView(
            mapViewContainer = mapview_container,
            container = search_center_overlay
        )
    }

    override fun onResume() {
        super.onResume()
        mapHolder.resume()
    }

    override fun onPause() {
        super.onPause()
        mapHolder.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapHolder.destroy()
    }
}
