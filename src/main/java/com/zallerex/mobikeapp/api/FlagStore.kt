/*
 * Each flag is one preference under KEY_PREFIX plus its number, and it reads false when never set.
 * setRead stores the opposite of read.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.model.utils.AppPreferences

/**
 * The red-dot flags of the main screen's buttons and the wallet, by number, kept in the app's
 * preferences so they survive a restart.
 */
class FlagStore {

    /**
     * For example, id 3 reads the key "com.zallerex.flag.3".
     */
    fun getFlag(id: Int): Boolean = AppPreferences.getInstance().getBoolean(KEY_PREFIX + id, false)

    fun setFlag(id: Int, value: Boolean) {
        AppPreferences.getInstance().putBoolean(KEY_PREFIX + id, value).apply()
    }

    /** Marks the badge [id] read, which clears its flag, or unread again. */
    fun setRead(id: Int, read: Boolean) = setFlag(id, !read)

    /** The red packets the drawer's share entry counts, kept beside the flags. */
    fun getRedPacketCount(): Int = AppPreferences.getInstance().getInt(KEY_PREFIX + "redPacketCount", 0)

    /**
     * The red packet count uses the same prefix with a word suffix, so it cannot clash with a
     * numbered flag.
     */
    private companion object {
        const val KEY_PREFIX = "com.zallerex.flag."
    }
}
