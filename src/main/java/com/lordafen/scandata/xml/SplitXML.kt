package com.lordafen.scandata.xml

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

class SplitXML {

    // Reads Resp (errCode, errInfo), Skey, Hmac and Data of a PidData answer; null when it is not XML.
    fun splitCaptureResponse(xml: String?): CaptureResponse? {
        if (xml.isNullOrBlank()) return null
        return try {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xml))
            var errCode: String? = null
            var errInfo = ""
            var skey: String? = null
            var hmac: String? = null
            var data: String? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "Resp" -> {
                        errCode = parser.getAttributeValue(null, "errCode")
                        errInfo = parser.getAttributeValue(null, "errInfo") ?: ""
                    }
                    "Skey" -> skey = parser.nextText()
                    "Hmac" -> hmac = parser.nextText()
                    "Data" -> data = parser.nextText()
                }
            }
            CaptureResponse(errCode, errInfo, skey, hmac, data)
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        // The PID XML on one line: no line breaks, no blanks between tags.
        fun formatRawXml(xml: String?): String =
            xml.orEmpty().replace(Regex(">\\s+<"), "><").replace(Regex("[\\r\\n]+"), "").trim()
    }
}
