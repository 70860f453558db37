package com.lordafen.aepssdk.data

/** One RD service device: its app package and the PID options XML for each kind of capture. */
class AepsDeviceList(
    val name: String? = null,
    val rdservicepackage: String? = null,
    val requestekyc: String? = null,
    val request2fa: String? = null
)
