package com.lordafen.aepssdk.data

/** The RD service's DeviceInfo element. */
class DeviceInfo(val dpId: String?, val rdsId: String?, val mi: String?)
