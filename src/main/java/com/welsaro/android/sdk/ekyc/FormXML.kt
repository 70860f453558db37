/*
 * The option fields are plain strings put into a single Opts element without escaping; iCount and
 * pCount are fixed at 0 and pidVer at 2.0, and an empty field gives an empty attribute.
 */
package com.welsaro.android.sdk.ekyc

/** Builds the PID_OPTIONS XML of an RD service CAPTURE request. */
class FormXML {
    var fCount = ""
    var fType = ""
    var format = ""
    var posh = ""
    var timeout = ""
    var env = ""
    var wadh = ""

    fun formCaptureRequestXML(): String {
        return "<?xml version=\"1.0\"?><PidOptions ver=\"1.0\"><Opts fCount=\"$fCount\" fType=\"$fType\" " +
                "iCount=\"0\" pCount=\"0\" format=\"$format\" pidVer=\"2.0\" timeout=\"$timeout\" posh=\"$posh\" " +
                "env=\"$env\" wadh=\"$wadh\"/></PidOptions>"
    }
}
