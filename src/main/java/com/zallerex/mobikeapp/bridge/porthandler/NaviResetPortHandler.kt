package com.zallerex.mobikeapp.bridge.porthandler

import com.zallerex.mobikeapp.bridge.callback.ResultCallback2
import com.zallerex.mobikeapp.web.CallbackInvoker

class NaviResetPortHandler(private val webCallback: CallbackInvoker) : PortHandler {
    override var callback: ResultCallback2? = null

    override fun handle(data: String?, callback: ResultCallback2?) {
        // The data string is ignored; this.callback is set before the call and read back from it.
        this.callback = callback
        webCallback.invoke2("navi.reset", this@NaviResetPortHandler.callback, null)
    }
}
