package com.xa.kit.util

import java.security.MessageDigest

/**
 * The MD5 digest of a text, as 32 lower-case hex digits.
 */
object MD5Util {
    @JvmStatic
    fun getMD5(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it.toInt() and 0xFF) }
    }
}
