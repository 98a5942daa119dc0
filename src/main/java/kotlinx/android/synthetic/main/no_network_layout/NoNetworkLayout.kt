package kotlinx.android.synthetic.main.no_network_layout

import android.app.Activity
import android.webkit.WebView
import com.zallerex.mobikeapp.R

/**
 * The views of layout no_network_layout that its screens name directly, looked up by id.
 */
val Activity.webview_container: WebView
    get() = findViewById<WebView>(R.id.webview_container)!!
