package com.lordafen.scandata

// One RD device of the server's device list: its app package and its PID options XML per request kind.
data class AepsDeviceList(
    val rdservicepackage: String? = null,
    val requestekyc: String? = null,
    val requestaeps: String? = null,
    val request2fa: String? = null
)
