package com.welsaro.android.sdk.ekyc

/** RD service intents and their request codes (apart from the camera's 101/102 and the picker's rows). */
object Constants {
    const val CUSTOM_ACTION_INFO_FINGERPRINT = "in.gov.uidai.rdservice.fp.INFO"
    const val CUSTOM_ACTION_CAPTURE_FINGERPRINT = "in.gov.uidai.rdservice.fp.CAPTURE"
    const val SCAN_INFO_REQUEST = 201
    const val SCAN_CAPTURE_REQUEST = 202
}
