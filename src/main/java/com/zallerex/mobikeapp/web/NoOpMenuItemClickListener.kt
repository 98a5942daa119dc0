/*
 * A menu click listener that consumes every click and does nothing.
 */
package com.zallerex.mobikeapp.web

import android.view.MenuItem

object NoOpMenuItemClickListener : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return true
    }
}
