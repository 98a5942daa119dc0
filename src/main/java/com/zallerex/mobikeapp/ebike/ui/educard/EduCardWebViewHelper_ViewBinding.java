/*
 * Binds and unbinds the helper's WebView. The constructor looks up the view in a source hierarchy
 * and stores it on the target, and unbind clears both that field and the binding's own target
 * reference.
 */
package com.zallerex.mobikeapp.ebike.ui.educard;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallerex.mobikeapp.R;

public class EduCardWebViewHelper_ViewBinding implements Unbinder {
    private EduCardWebViewHelper target;

    public EduCardWebViewHelper_ViewBinding(EduCardWebViewHelper target, View source) {
        this.target = target;

        // Throws if no view with this id exists or if the view is not a WebView; the quoted text
        // names the field in that error.
        target.webView = Utils.findRequiredViewAsType(source, R.id.webview_edu_card, "field 'webView'", WebView.class);
    }

    @Override
    public void unbind() {
        EduCardWebViewHelper target = this.target;
        // Nulling target first means a second unbind call reaches the throw below instead of
        // clearing the field twice.
        if (target != null) {
            this.target = null;
            target.webView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
