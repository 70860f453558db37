package com.welsaro.android.sdk.ekyc

import android.content.Context
import android.content.SharedPreferences

/**
 * The merchant's Micro ATM credentials that a finished eKYC gives (the view model stores them);
 * the host's Micro ATM screen reads them. Kept in the app's shared preferences once init has run.
 */
class SharedPref private constructor() {

    enum class Key { MERCHANT_USERID, MOBILE_NUMBER, SUPER_MERCHANTID }

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("ekyc_pref", Context.MODE_PRIVATE)
    }

    fun getString(key: Key): String = prefs?.getString(key.name, "") ?: ""

    fun putString(key: Key, value: String) {
        prefs?.edit()?.putString(key.name, value)?.apply()
    }

    companion object {
        val instance: SharedPref by lazy { SharedPref() }
    }
}
