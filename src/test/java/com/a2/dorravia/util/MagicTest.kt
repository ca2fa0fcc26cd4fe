/*
 * Checks Magic's SHA-1 and HMAC-SHA1 output against fixed expected digests.
 */
package com.a2.dorravia.util

import org.junit.Assert.assertEquals
import org.junit.Test

class MagicTest {
    @Test
    fun sha1AndHmacSha1GiveTheStandardDigests() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Magic.sha1("abc"))
        // RFC 2202, test case 2
        val mac = Magic.HmacSHA1("Jefe", "what do ya want for nothing?")!!
        // HmacSHA1 returns raw bytes, so each byte is written as two lowercase hex digits before
        // comparing.
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", mac.joinToString("") { String.format("%02x", it) })
    }
}
