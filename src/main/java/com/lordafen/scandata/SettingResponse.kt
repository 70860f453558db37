package com.lordafen.scandata

// The device list answer (JSON key "aepsdevicelist").
data class SettingResponse(
    val aepsdevicelist: ArrayList<AepsDeviceList> = ArrayList()
)
