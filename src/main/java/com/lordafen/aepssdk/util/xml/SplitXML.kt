/*
 * Parses the XML strings an RD service returns with a DOM parser and picks out the parts the
 * screens use: the RDService status, the DeviceInfo attributes and the PidData parts. Any parse
 * error becomes null instead of an exception, so callers check for null to spot a malformed or
 * unexpected answer.
 */
package com.lordafen.aepssdk.util.xml

import com.lordafen.aepssdk.data.CaptureResponse
import com.lordafen.aepssdk.data.DeviceInfo
import org.w3c.dom.Element
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource

/** Reads the XML answers of an RD service. */
class SplitXML {

    companion object {
        /** The XML on one line, without the blanks between tags. */
        fun formatRawXml(xml: String?): String? = xml?.trim()?.replace(Regex(">\\s+<"), "><")
    }

    private fun parse(xml: String?): Element? = try {
        DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(InputSource(StringReader(xml))).documentElement
    } catch (e: Exception) {
        null
    }

    /**
     * Searches all descendants, not just direct children, and returns the first match in document
     * order.
     */
    private fun Element.child(name: String): Element? =
        getElementsByTagName(name).let { if (it.length > 0) it.item(0) as Element else null }

    /** The RDService attributes when the service reports READY, else null. */
    fun splitRDServiceInfo(xml: String): Map<String, String>? {
        val root = parse(xml) ?: return null
        if (root.tagName != "RDService" || root.getAttribute("status") != "READY") return null
        return mapOf("status" to root.getAttribute("status"), "info" to root.getAttribute("info"))
    }

    fun splitDeviceInfo(xml: String): DeviceInfo? {
        val root = parse(xml) ?: return null
        // Accepts DeviceInfo either as the root element or nested anywhere below it.
        val info = if (root.tagName == "DeviceInfo") root else root.child("DeviceInfo") ?: return null
        return DeviceInfo(info.getAttribute("dpId"), info.getAttribute("rdsId"), info.getAttribute("mi"))
    }

    fun splitCaptureResponse(xml: String?): CaptureResponse? {
        // A null xml returns before parsing. A PidData without Resp still yields a response, with
        // errCode null and errInfo empty.
        val root = parse(xml ?: return null) ?: return null
        if (root.tagName != "PidData") return null
        val resp = root.child("Resp")
        return CaptureResponse(
            resp?.getAttribute("errCode"),
            resp?.getAttribute("errInfo").orEmpty(),
            root.child("Skey")?.textContent,
            root.child("Hmac")?.textContent,
            root.child("Data")?.textContent
        )
    }
}
