package com.lordafen.aepssdk.app

import android.content.Context
import com.lordafen.aepssdk.data.Bank
import com.lordafen.aepssdk.data.SettingResponse
import com.lordafen.aepssdk.util.config.AepsConfiguration

/**
 * Holds what the host app hands to the AEPS screens: the AEPS settings, the configuration and the
 * bank list once it has loaded.
 */
class AepsApplication private constructor() {

    lateinit var context: Context
        private set
    private lateinit var settingResponse: SettingResponse
    private lateinit var aepsConfiguration: AepsConfiguration

    var banks: ArrayList<Bank> = arrayListOf()

    /** Called by the host app before it opens MainActivity. */
    fun configure(context: Context, settingResponse: SettingResponse, aepsConfiguration: AepsConfiguration) {
        this.context = context.applicationContext
        this.settingResponse = settingResponse
        this.aepsConfiguration = aepsConfiguration
    }

    fun fetchSetting(): SettingResponse = settingResponse

    fun fetchAepsConfiguration(): AepsConfiguration = aepsConfiguration

    companion object {
        val instance = AepsApplication()
    }
}
