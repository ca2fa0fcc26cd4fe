package com.ralranix.cloud.gis

import com.ralranix.cloud.util.Magic
import java.util.Random

class TileSignature {
    companion object {
        private val random = Random()

        fun getSignature(clientId: String, clientSecret: String, timestamp: Long): String {
            // nextInt(65535) gives 0 to 65534, appended as plain decimal without padding.
            val noise = random.nextInt(65535)
            // The parts are joined with no separators before hashing.
            val sb: StringBuilder = StringBuilder()
            // the timestamp is hashed twice: once alone and once as the prefix of the noise
            sb.append(timestamp)
            sb.append(timestamp)
            sb.append(noise)
            sb.append(clientSecret)
            return Magic.sha1(sb.toString())
        }
    }
}
