/*
 * Reads strings from the private aeps_sdk preferences. The lazy instance takes AepsApplication's
 * context, so configure must run before its first use, or the lateinit context throws.
 */
package com.lordafen.aepssdk.util

import android.content.Context
import com.lordafen.aepssdk.app.AepsApplication

class SharedPref private constructor(context: Context) {

    enum class Key { LAST_2FA_AT }

    private val preferences = context.getSharedPreferences("aeps_sdk", Context.MODE_PRIVATE)

    fun getString(key: Key): String = preferences.getString(key.name, "").orEmpty()

    companion object {
        val instance: SharedPref by lazy { SharedPref(AepsApplication.instance.context) }
    }
}
