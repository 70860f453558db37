/*
 * Parses the XML answers of an RD service with the JDK DOM parser. The helper root returns null
 * for null, blank or unparseable text, so no public method here throws on bad input.
 * splitRDServiceInfo and splitCaptureResponse return null in that case, and splitDeviceInfo
 * returns an empty DeviceInfo. A missing attribute becomes null through attr, and a missing
 * element leaves its fields null.
 */
package com.welsaro.android.sdk.ekyc

import org.w3c.dom.Element
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource

/** Reads the XML answers of an RD service (RD_SERVICE_INFO, DEVICE_INFO, PID_DATA). */
class SplitXML {

    /**
     * The text is trimmed because the parser rejects anything, even whitespace, before an XML
     * declaration. Every parse error is caught and turned into null.
     */
    private fun root(xml: String?): Element? {
        if (xml.isNullOrBlank()) return null
        return try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(InputSource(StringReader(xml.trim()))).documentElement
        } catch (e: Exception) {
            null
        }
    }

    /**
     * getElementsByTagName looks through all descendants, not only direct children, and the first
     * match in document order wins.
     */
    private fun Element.child(name: String): Element? =
        getElementsByTagName(name).item(0) as Element?

    private fun Element.attr(name: String): String? = getAttribute(name).ifEmpty { null }

    /** The RDService element's attributes (status, info), or null when the XML is no RD service info. */
    fun splitRDServiceInfo(xml: String): Map<String, String>? {
        val root = root(xml) ?: return null
        if (root.tagName != "RDService") return null
        // This reads getAttribute directly rather than attr, so a missing status or info comes
        // back as "" and not as null.
        return mapOf("status" to root.getAttribute("status"), "info" to root.getAttribute("info"))
    }

    fun splitDeviceInfo(xml: String?): DeviceInfo {
        val info = DeviceInfo()
        val root = root(xml) ?: return info
        // Accepts DeviceInfo either as the root or nested anywhere below it; with neither, the
        // DeviceInfo comes back empty.
        val device = if (root.tagName == "DeviceInfo") root else root.child("DeviceInfo") ?: return info
        info.dpId = device.attr("dpId")
        info.rdsId = device.attr("rdsId")
        info.rdsVer = device.attr("rdsVer")
        info.dc = device.attr("dc")
        info.mi = device.attr("mi")
        info.mc = device.attr("mc")
        return info
    }

    fun splitCaptureResponse(xml: String?): CaptureResponse? {
        val root = root(xml) ?: return null
        // Any root other than PidData, such as an RDService answer, is not a capture and gives
        // null.
        if (root.tagName != "PidData") return null
        val response = CaptureResponse()
        root.child("Resp")?.let {
            response.errCode = it.attr("errCode")
            response.errInfo = it.attr("errInfo")
        }
        root.child("Skey")?.let {
            // The session key is the text of Skey, and ci is its attribute.
            response.sessionKey = it.textContent
            response.ci = it.attr("ci")
        }
        response.hmac = root.child("Hmac")?.textContent
        root.child("Data")?.let {
            response.piddata = it.textContent
            response.pidDatatype = it.attr("type")
        }
        root.child("DeviceInfo")?.let {
            response.dpID = it.attr("dpId")
            response.rdsID = it.attr("rdsId")
            response.rdsVer = it.attr("rdsVer")
            response.dc = it.attr("dc")
            response.mi = it.attr("mi")
            response.mc = it.attr("mc")
        }
        return response
    }
}
