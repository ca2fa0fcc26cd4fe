/*
 * Computes SHA-1 based digests of UTF-8 text. HmacSHA1 keys the digest with a string and returns
 * raw bytes, or null on failure. sha1 returns a plain digest as lowercase hex.
 */
package com.a2.dorravia.util

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object Magic {
    /**
     * @param key
     *            加密key（密钥）如果你底层参数加密需要用到固定秘钥则可把秘钥写入这个key
     * @param datas
     *            待加密数据如拼接好的url参数
     */
    fun HmacSHA1(key: String, datas: String): ByteArray? {
        try {
            val secret = SecretKeySpec(
                key.toByteArray(Charset.forName("UTF-8")),
                "HmacSHA1"
            )

            val mac = Mac.getInstance("HmacSHA1")

            // If the algorithm is unavailable or the key is rejected, the exception is only
            // printed and the method falls through to return null, so callers must check the
            // result.
            mac.init(secret)

            val digest = mac.doFinal(datas.toByteArray(Charset.forName("UTF-8")))

            return digest
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * SHA-1 of the UTF-8 bytes of [data], as 40 lowercase hex digits.
     */
    fun sha1(data: String): String {
        val digest = MessageDigest.getInstance("SHA-1").digest(data.toByteArray(Charset.forName("UTF-8")))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            // Masking with 0xff turns the signed byte into 0..255, so a byte of -1 prints as ff
            // and never as a sign-extended value.
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }

}
