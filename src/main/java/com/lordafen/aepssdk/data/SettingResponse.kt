package com.lordafen.aepssdk.data

/** The AEPS settings the host app fetched from its server (parsed with Gson). */
class SettingResponse(
    val aepshomescreennotes: String? = null,
    val aepsscreennotes: String? = null,
    val ekycterms: String? = null,
    val aepsefaterms: String? = null,
    val aeps2faapitimeout: Int = 30,
    val aepsdevicelist: ArrayList<AepsDeviceList> = arrayListOf()
)
