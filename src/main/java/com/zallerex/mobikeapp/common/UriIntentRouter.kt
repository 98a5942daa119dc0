/*
 * Maps registered app URIs to explicit Intents for their screens and resolves incoming URIs
 * against that table, falling back to a view Intent.
 */
package com.zallerex.mobikeapp.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zallerex.mobikeapp.passport.activity.BikeFaceIdActivity
import com.zallerex.mobikeapp.passport.activity.IDCardVerifyActivity
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity
import com.zallerex.mobikeapp.ui.unlock.BikeUnlockConfirmActivity
import com.zallerex.mobikeapp.unlock.BluetoothGuideActivity
import com.synovia.yi.activity.ChatActivity
import zallerex.android.common.services.route.RouteResolver

class UriIntentRouter(private val context: Context) : RouteResolver {
    private val routeMap = HashMap<String, Intent>()

    init {
        register("zallerex://home/bluetoothguide", BluetoothGuideActivity::class.java)
        register("zallerex://home/authentication/faceid", BikeFaceIdActivity::class.java)
        register("zallerex://home/authentication", IDCardVerifyActivity::class.java)
        register("zallerex://home/authentication/failed", IDCardVerifyActivity::class.java)
        register("zallerex://home/unlockConfirmpage", BikeUnlockConfirmActivity::class.java)
        register("zallerex://home/imservice", ChatActivity::class.java)
        register("zallerex://home/riding", MainTabActivity::class.java)
    }

    /**
     * One Intent is stored per URI, and registering the same URI again replaces it.
     */
    fun register(uri: String, mClass: Class<*>) {
        routeMap[uri] = Intent(context, mClass)
    }

    override fun resolve(uri: Uri): Intent {
        //过滤掉uri中的参数
        val path = uri.path
        val routeUri = uri.scheme + "://" + uri.host + path
        return (if (routeMap.containsKey(routeUri)) {
            //获取Intent
            routeMap[routeUri]?.apply {
                // The stored Intent itself is returned with its data set to the full URI, query
                // included, so each resolve overwrites the data of that same instance.
                data = uri
            }
        } else {
            Intent(Intent.ACTION_VIEW, uri)
        }) ?: Intent(Intent.ACTION_VIEW, uri)
    }
}
