package com.ralranix.cloud.util

import java.security.MessageDigest

/**
 * Digests used to sign cloud requests.
 */
object Magic {

    /**
     * SHA-1 of the UTF-8 text, as lowercase hex.
     */
    fun sha1(text: String): String {
        val digest = MessageDigest.getInstance("SHA-1").digest(text.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder()
        for (b in digest) {
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
