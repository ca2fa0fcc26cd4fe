package com.ralranix.agri.operation.base.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * MD5 of a text as 32 lowercase hex characters; the databases name their files with it.
 */
object MD5Utils {

    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun getMD5(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
