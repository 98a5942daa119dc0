/*
 * Holds one process-wide, in-memory session: a token, an account id, a max count, an active count
 * and an enabled flag. It offers plain setters, a reset back to the initial values, and two
 * checks.
 */
package com.zallerex.mobikeapp.api

import android.content.Context
import android.text.TextUtils

object SessionState {

    private var token:String = ""
    private var accountId:String = ""
    private var maxCount : Int = 0
    private var activeCount:Int = 0
    private var isEnabled:Boolean = false

    fun getToken(context: Context):String{
        return token
    }

    fun setToken(token:String){
        this.token = token
    }

    fun getAccountId():String{
        return if(TextUtils.isEmpty(accountId)) "" else accountId
    }

    fun setAccountId(accountId:String){
        this.accountId = accountId
    }

    fun getMaxCount():Int = maxCount

    fun setMaxCount(maxCount:Int){
        this.maxCount = maxCount
    }

    fun setActiveCount(activeCount:Int){
        this.activeCount = activeCount
    }

    fun setEnabled(enabled:Boolean){
        this.isEnabled = enabled
    }

    fun reset(){
        token = ""
        accountId = ""
        maxCount = 0
        activeCount = 0
        isEnabled = false
    }

    /**
     * Needs both the enabled flag and a positive active count, so this is false after reset.
     */
    fun isActive():Boolean = isEnabled && activeCount > 0

    /**
     * The limit is inclusive: with maxCount 3, a count of 3 passes and 4 fails; after reset only
     * counts of 0 or less pass.
     */
    fun isWithinLimit(count:Int):Boolean = count <= maxCount

}
