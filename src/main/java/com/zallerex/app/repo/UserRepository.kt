/*
 * Exposes UserAuthApi's password check as an Observable running on the schedulers that
 * BaseRepository's applySchedulers sets; the response arrives unchanged.
 */
package com.zallerex.app.repo

import com.zallerex.app.api.UserAuthApi
import com.zallerex.app.api.base.ResponseCommonD
import com.zallerex.app.repo.base.BaseRepository
import io.reactivex.Observable

class UserRepository(private val api: UserAuthApi) : BaseRepository() {

    /**
     * Asks whether the mobile number has an account with a password; data is true when it has.
     */
    fun checkPhoneRegistered(mobile: String): Observable<ResponseCommonD<Boolean>> =
            applySchedulers(api.checkHasPassword(mobile))
}
