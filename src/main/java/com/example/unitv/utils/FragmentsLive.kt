/*
 * Reports whether a string equals, by exact case-sensitive comparison, the value
 * UrlPainel.getUrl() returns at the moment of the call.
 */
package com.example.unitv.utils

object FragmentsLive {

    // Decodes a hex string, two digits per character
    private fun hexToString(hex: String): String {
        val sb = StringBuilder()
        for (i in 0 until hex.length step 2) {
            val value = hex.substring(i, i + 2).toInt(16).toChar()
            sb.append(value)
        }
        return sb.toString()
    }
    fun isCurrentUrl(value: String): Boolean {
        return value == UrlPainel.getUrl()
    }
}
