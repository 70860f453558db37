package com.lordafen.aepssdk.util.config

import com.lordafen.aepssdk.data.MenuAction
import com.lordafen.aepssdk.data.Provider

/** How the host app configures the AEPS screens. */
class AepsConfiguration(
    val menus: List<MenuAction>,
    val directLaunch: DirectLaunch?,
    val retailerDetail: RetailerDetail?,
    val provider: Provider?,
    val twofacharge: String?,
    val sslPinningConfiguration: SslPinningConfiguration?,
    val lat: Double,
    val lng: Double
)

class DirectLaunch(val isDirectLaunch: Boolean?, val action: MenuAction?)

class RetailerDetail(val apiToken: String?, val aadharNumber: String?)

/** The AEPS server's host (and port), reached over https. */
class SslPinningConfiguration(val domain: String?)
