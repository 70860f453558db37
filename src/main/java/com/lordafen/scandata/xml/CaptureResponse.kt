package com.lordafen.scandata.xml

// The parts of an RD service PidData answer.
class CaptureResponse(
    val errCode: String?,
    val errInfo: String,
    val sessionKey: String?,
    val hmac: String?,
    val piddata: String?
) {
    var raw: String? = null
}
