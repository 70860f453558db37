package com.lordafen.scandata

object Constants {
    // The UIDAI RD service actions for a fingerprint capture and a face capture.
    const val CUSTOM_ACTION_CAPTURE_FINGERPRINT = "in.gov.uidai.rdservice.fp.CAPTURE"
    const val CUSTOM_ACTION_CAPTURE_FACE = "in.gov.uidai.rdservice.face.CAPTURE"

    // The callers also use 100 (location settings) and 34 (permissions) as request codes.
    const val CAPTURE_DATA_REQUEST = 1101

    object INTENTS {
        const val DEVICE_LIST = "DEVICE_LIST"
        const val CAPTURE_DATA_STATUS = "CAPTURE_DATA_STATUS"
        const val CAPTURE_DATA = "CAPTURE_DATA"
        const val CAPTURE_TYPE = "CAPTURE_TYPE"
    }
}
