/*
 * An immutable value holding a download's numeric id, its Uri and its name.
 */
package com.zallerex.android.app

import android.net.Uri

data class SystemDownloadResult(val id: Long, val uri: Uri, val name: String)
