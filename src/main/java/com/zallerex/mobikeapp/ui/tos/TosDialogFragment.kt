/*
 * Web dialog that shows the terms page and logs it, tracking the page in onStart and onStop and
 * writing a model-view event with the URL and user id on each resume. The bridge commands "finish"
 * and "close" go to the tos holder before the base class handles them, and "close" also notifies
 * the host through DismissListener. The host becomes the listener only if its Context implements
 * DismissListener at attach time, and the reference is dropped on detach.
 */
package com.zallerex.mobikeapp.ui.tos

import android.content.Context
import android.os.Bundle
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.web.WebDialogFragment
import zallerex.android.common.services.ServiceLocator

class TosDialogFragment : WebDialogFragment() {

    /**
     * DismissListener of the protocol
     */
    private var listener: DismissListener? = null

    override fun onStart() {
        super.onStart()
        EventReporter.trackPage(FrontEnd.PageName.USER_AGREEMENT_PAGE)
    }

    override fun onResume() {
        super.onResume()
        // The values are typed String? because userId may hold null, and the map is cast unchecked
        // to Map<String, Any> for writeModelView.
        val map = HashMap<String, String?>()
        map["action_type"] = "OPEN_PAGE"
        map["entity_type"] = "POP_WINDOW"
        val url = arguments?.getString(KEY_URL)
        map["entity_status"] = url ?: ""
        map["userid"] = ServiceLocator.getInstance().passport.userId()
        // Logging is skipped when the host activity is not a ZallerexActivity.
        val zallerexActivity = activity as? ZallerexActivity
        zallerexActivity?.run {
            writeModelView("b_mobaidanche_USER_AGREEMENT_OPEN_mv",
                    "c_mobaidanche_MAIN_PAGE",
                    @Suppress("UNCHECKED_CAST") (map as Map<String, Any>)
            )
        }
    }

    override fun onStop() {
        super.onStop()
        EventReporter.trackPageEntity(FrontEnd.PageName.USER_AGREEMENT_PAGE)
    }

    override fun dispatchCommand(command: String, callback: BridgeResultCallback?, data: Any?) {
        when (command) {
            "finish" -> InstanceHolderB.getInstance().tos.finishTos()
            "close" -> {
                InstanceHolderB.getInstance().tos.closeTos()
                listener?.onDismiss()
            }
        }
        // super runs for every command, including the two handled above.
        super.dispatchCommand(command, callback, data)
    }

    override fun isCancelable(): Boolean {
        return true
    }

    interface DismissListener {
        fun onDismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement DismissListener gets no close callback.
        if (context is DismissListener) {
            listener = context
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        private const val KEY_URL = "url"

        fun newInstance(url: String): TosDialogFragment {
            val args = Bundle()
            args.putString(KEY_URL, url)
            val fragment = TosDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
