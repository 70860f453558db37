package com.lordafen.aepssdk.util.xml

/** PID options for an RD service capture. */
class FormXML {
    var fCount = ""
    var fType = ""
    var format = ""
    var posh = ""
    var timeout = ""
    var wadh = ""
    var env = ""
}
