/*
 * Maps an integer auth type to an AuthPresenter that has already been initialized with the given
 * context. QQ gets a new QqAuth on each call, while WechatAuth is used as a single shared instance
 * rather than constructed.
 */
package com.zallerex.mobikeapp.passport.presenter.auth

import android.content.Context
import com.zallerex.mobikeapp.passport.presenter.auth.qq.QqAuth
import com.zallerex.mobikeapp.passport.presenter.auth.wechat.WechatAuth

class AuthFactory {
    companion object {
        private val WECHAT_TYPE = 0
        private val QQ_TYPE = 1

        fun getWechatType(): Int {
            return WECHAT_TYPE
        }

        fun getQqType(): Int {
            return QQ_TYPE
        }
    }

    fun createAuth(context: Context, type: Int): AuthPresenter? {
        if (type == QQ_TYPE) {
            return QqAuth().also {
                it.init(context)
            }
        } else if (type == WECHAT_TYPE) {
            return WechatAuth.also {
                it.init(context)
            }
        }
        // Any type other than the two constants yields null.
        return null
    }
}
