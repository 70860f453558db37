/*
 * Seven nullable String attributes, each null until set; nothing here parses or checks them.
 */
package com.welsaro.android.sdk.ekyc

/** The RD service's DEVICE_INFO attributes. */
class DeviceInfo {
    var dpId: String? = null
    var rdsId: String? = null
    var rdsVer: String? = null
    var dc: String? = null
    var mi: String? = null
    var mc: String? = null
    var pidDatatype: String? = null
}
