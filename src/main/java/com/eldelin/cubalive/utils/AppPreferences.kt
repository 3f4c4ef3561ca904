/*
 * Keeps two boolean flags in a private SharedPreferences file. init must run before either
 * property is read or written, or the lateinit field throws. Each setter writes through edit, and
 * both flags read true until set to false.
 */
package com.eldelin.cubalive.utils

import android.content.Context
import android.content.SharedPreferences

object AppPreferences {
    private lateinit var preferences: SharedPreferences
    private const val NAME: String = "CubaLive"
    private const val MODE: Int = Context.MODE_PRIVATE

    private const val FIRST_RUN = "firstRun_1"
    /**
     * Changing a key string leaves the old stored value unread, so the flag falls back to its
     * default of true.
     */
    private const val COPY_DB = "copyDatabase_v4"

    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, MODE)
    }

    // generic for edit call
    private fun edit(
        entries: SharedPreferences,
        operation: (SharedPreferences.Editor) -> Unit
    ) {
        val editor = entries.edit()
        operation(editor)
        // apply saves in the background instead of blocking the caller.
        editor.apply()
    }

    //preferences for application
    var firstRun: Boolean
        get() = preferences.getBoolean(FIRST_RUN, true)
        set(value) = edit(preferences) { it.putBoolean(FIRST_RUN, value) }

    var copyDatabase: Boolean
        get() = preferences.getBoolean(COPY_DB, true)
        set(value) = edit(preferences) { it.putBoolean(COPY_DB, value) }
}
