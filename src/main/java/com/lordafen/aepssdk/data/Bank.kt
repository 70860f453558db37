/*
 * One bank of the server's bank list: its name and iin.
 */
package com.lordafen.aepssdk.data

data class Bank(val bankName: String, val iin: String)
