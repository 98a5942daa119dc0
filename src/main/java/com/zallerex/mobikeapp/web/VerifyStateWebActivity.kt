package com.zallerex.mobikeapp.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.content.LocalBroadcastManager
import android.view.Menu
import android.view.MenuItem
import com.zallerex.common.proto.FrontEnd.EntityType
import com.zallerex.common.proto.FrontEnd.PageName
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.AuthenticationState
import com.zallerex.mobikeapp.data.VerifyType
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.passport.activity.LoginActivity
import com.zallerex.mobikeapp.passport.util.PassportUtils

class VerifyStateWebActivity : AndroidWebActivity() {
    /**
     * Holds the state extra as a string; onStart and finishWithResult compare it against
     * AuthenticationState values converted with toString.
     */
    private var authState: String = ""
    /**
     * An empty value means the caller expects an activity result; any other value switches
     * finishing to a local broadcast.
     */
    private var fromSource: String = ""

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(LoginActivity.isImRobotEnabled(1)) {
            menuInflater.inflate(R.menu.menu_customer_service, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onStart() {
        super.onStart()
        // The pop-window page event is reported on each start, but only when the state is one of
        // the two success states.
        if(authState ==  AuthenticationState.SucceedWithoutLogin.value.toString() || authState == AuthenticationState.SucceedNeedLogin.value.toString()) {
            EventReporter.trackPopPage(PageName.CHECK_PASS_PAGE, "", entityType = EntityType.POP_WINDOW)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finishWithResult()
                return true
            }

            R.id.menu_item_action_customer_service -> {
                PassportUtils.openCustomerService(this@VerifyStateWebActivity)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }

    }

    override fun onBackPressed() {
        finishWithResult()
    }

    /**
     * With cancellable false, the result is set or broadcast but the activity stays open.
     */
    private fun finishWithResult(cancellable: Boolean = true) {
        if(fromSource.isEmpty()) {
            val intent = Intent()
            intent.putExtra("state", authState)
            setResult(Activity.RESULT_OK, intent)
        }else {
            val intent = Intent()
            // This broadcast carries no state, and LocalBroadcastManager keeps it inside this
            // app's process.
            intent.action = "com.zallerex.android.knb"
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
        if (cancellable) {
            finish()
        }
    }

    override fun handleUri(uri: Uri) {
        super.handleUri(uri)

        // The default handling runs first. Only the scheme "zallerex" with host "home"
        // additionally sends the broadcast.
        if ("zallerex" == uri.scheme && "home" == uri.host) {
            val intent = Intent()
            intent.action = "com.zallerex.faceId"
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

        }
    }

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        // A null intent keeps the empty defaults and leaves the page URL as the parent set it.
        if(intent==null) return
        // A missing state defaults to SucceedWithoutLogin and a missing type defaults to
        // FaceVerify. A type matching neither branch leaves the URL unchanged.
        val authStatus = intent?.getStringExtra("state")?:AuthenticationState.SucceedWithoutLogin.value.toString()
        val authType = intent?.getStringExtra("type")?:VerifyType.FaceVerify.value
        this.authState = authStatus
        fromSource = intent?.getStringExtra("from")?:""
        if(authType ==  VerifyType.ManualVerify.value) {
            intentParams?.url = H5UrlBuilder.instance.buildAuthManualUrl()
        }else if(authType == VerifyType.FaceVerify.value) {
            intentParams?.url = H5UrlBuilder.instance.buildAuthFaceUrl(authStatus)
        }

    }

    companion object IntentBuilder {
        /**
         * Callers pass an empty "from" to receive the state through onActivityResult instead of a
         * broadcast.
         */
        fun createIntent(context: Context, state: String, type: String, from: String): Intent {
            return Intent().apply {
                putExtra("state", state)
                putExtra("type", type)
                putExtra("from", from)
                setClass(context, VerifyStateWebActivity::class.java)
            }
        }
    }
}
