/*
 * Callback that receives an update failure as a numeric code plus a message.
 */
package com.zallerex.mobikeapp.update.ui;

public interface UpdateErrorListener {
    void onError(int code, String message);
}
