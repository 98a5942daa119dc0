/*
 * Callback pair for a message panel: one call with the chosen text, or one on cancel.
 */
package com.zallerex.mobikeapp.taxi.bottomdialog;

/**
 * Hears the message panel: the selected messages joined on confirm, or its cancel.
 */
public interface MessageInputListener {
    void onMessageSelected(String message);

    void onMessageCancelled();
}
