/*
 * Extension helpers that fingerprint a PrescriptionBean and check decoded data against a stored
 * fingerprint. generateCheckString joins header fields and the weight count into a string and
 * returns its MD5 digest as text. checkEffective first checks that the grid size matches the
 * weight count, then compares the stored code with a freshly computed one.
 */
package com.ralranix.agri.prescription

import android.util.Log
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.prescription.model.PrescriptionBean
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

@Throws(NoSuchAlgorithmException::class)
fun PrescriptionBean.generateCheckString(): String {
    // Only the number of weights enters the string, not their values; spaces are stripped before
    // hashing.
    val strB = StringBuffer().append("${version}_")
        .append("${originLat}_").append("${originLng}_")
        .append("${originEndLat}_").append("${originEndLng}_")
        .append("${width}_").append("${height}_")
        .append("${dataSource}_").append("${dataType}_")
        .append("${visualAlgorithmType}_").append("${prescriptionType}_")
        .append("${date}_").append("${resolution}_")
        .append("${weightNull}_").append("${weightMin}_")
        .append("${weightMax}_").append("${weightAvg}_")
        .append("${weights.size}_")
        .append("${columns}_").append(rows.toString())

    Log.d("ypz", "data:  ${date}")

    val result = strB.toString().replace(" ", "").trim()
    val md5 = MessageDigest.getInstance("MD5")
    md5.update(result.toByteArray(Charsets.UTF_8))
    val code = HexString.valueOf(md5.digest(), "")
    Log.d("PrescriptionCheckCache", "generateCheckString result:$code")
    return code
}

@Throws(NoSuchAlgorithmException::class)
fun PrescriptionBean.checkEffective(binCode: String): Boolean {
    // For example, 10 rows by 20 columns needs exactly 200 weights, or the result is false before
    // any hashing happens.
    if (rows * columns != weights.size) {
        return false;
    }

    return binCode == generateCheckString();
}



/**
 * Scales by one million and truncates toward zero, so 22.5432109 becomes 22543210.
 */
fun Double.latlng2Long(): Long {
    return (this * 1000000).toLong()
}
