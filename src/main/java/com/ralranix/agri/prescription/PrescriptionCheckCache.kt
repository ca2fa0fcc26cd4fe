/*
 * Disk cache for prescription data, kept as a pair of files named from the algorithm and region. A
 * JSON file holds this Gson-serialized record, and a .bin file holds the encoded PrescriptionBean.
 * writeToFile fills the fields, computes the bin and JSON check codes, and writes both files.
 * getFileCache reads the pair back, then checks the record's age, regions and self-hash, and then
 * the bin data's grid size and hash. On any failure it deletes both files and the file named in
 * the record.
 */
package com.ralranix.agri.prescription

import android.os.Environment
import android.util.Log
import com.google.gson.annotations.SerializedName
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.prescription.model.PrescriptionAlgorithmsBean
import com.ralranix.agri.prescription.model.PrescriptionBean
import com.ralranix.agri.prescription.model.PrescriptionSupportBean
import com.ralranix.agri.prescription.util.JsonUtils
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class PrescriptionCheckCache {

    private fun showMessage(message: String) {
        Log.d("PrescriptionManager", message)
    }

    companion object {
        /**
         * Both files of every cache entry are named by getFileName inside this directory.
         */
        private val baseCacheFilePath =
            Environment.getExternalStorageDirectory().toString() + "/xag/prescription/cache"
    }


    @SerializedName("jsonCheckCode")
    var jsonCheckCode: Int = 0

    /**
     * The JSON key is kept as is, so renaming it would stop existing cache files from loading this
     * field.
     */
    @SerializedName("behinCahcTime")
    var beginCacheTime: Long = System.currentTimeMillis()

    /**
     * The value is seven hours, which is 25,200,000 ms.
     */
    @SerializedName("liveTime")
    var effictiveTime: Int = 1000 * 60 * 60 * 7

    /**
     * Four bounds are expected, and they are stored in the order the caller passed to writeToFile.
     */
    @SerializedName("regions")
    var regions: MutableList<Double>? = MutableList(4) { 0.0 }

    @SerializedName("fileUrl")
    var fileUrl: String = ""

    @SerializedName("filePath")
    var filePath: String = ""

    @SerializedName("algorithmName")
    var algorithmName: String = ""

    @SerializedName("binCheckCode")
    var binCheckCode: String = ""

    /**
     * Runs on the record parsed from JSON. Entries older than effictiveTime fail, for example one
     * written 25,200,001 ms ago. Entries with null, empty or short regions also fail.
     */
    private fun checkEffective(): Boolean {
        if (System.currentTimeMillis() - beginCacheTime > effictiveTime) {
            return false
        }

        if ((regions?.isNullOrEmpty() != false) || (regions?.size ?: 0) < 4) {
            return false
        }

        // writeToFile stored hashCode(), which is this same value. jsonCheckCode is not part of
        // the string, so storing it does not change the hash.
        return jsonCheckCode == generateCheckString().hashCode()
    }

    /**
     * Returns the raw underscore-joined string, not the digest, and that string's hashCode becomes
     * jsonCheckCode.
     */
    fun generateCheckString(): String {
        val builder = StringBuilder(algorithmName+"_")
            .append("${beginCacheTime}_")
            .append("${effictiveTime}_")
            .append("${fileUrl}_")
            .append("${filePath}_")
            .append("${algorithmName}_")
            .append("${binCheckCode}_");

        // Regions enter the string only when there are exactly four of them.
        if (regions?.size == 4) {
            builder.append("${regions!![0].latlng2Long()}"+"_")
                .append("${regions!![1].latlng2Long()}"+"_")
                .append("${regions!![2].latlng2Long()}"+"_")
                .append("${regions!![3].latlng2Long()}")
        }
        val result = builder.toString()
        val md5 = MessageDigest.getInstance("MD5")
        md5.update(result.toByteArray(Charset.forName("UTF-8")))
        val code = HexString.valueOf(md5.digest(), "")

        return builder.toString()
    }

    @Throws(NoSuchAlgorithmException::class)
    fun getFileName(): String {
        val builder = StringBuffer().append(algorithmName)
        regions?.let {
            if ((it?.size ?: 0) >= 4) {
                builder.append("_${it[0].latlng2Long()}")
                    .append("_${it[1].latlng2Long()}")
                    .append("_${it[2].latlng2Long()}")
                    .append("_${it[3].latlng2Long()}")
            }
        }
        val s = builder.toString()
        val code = HexString.valueOf(MessageDigest.getInstance("MD5")
            .apply {
                update(s.toByteArray(Charset.forName("UTF-8")))
            }
            .digest(), "")

        return code
    }

    /**
     * Overridden so that writeToFile and checkEffective hash the same string.
     */
    override fun hashCode(): Int {
        return generateCheckString().hashCode()
    }


    /**
     * Only algorithmName and regions of this instance are used here, to locate the files.
     * Validation uses the record parsed from disk.
     */
    fun getFileCache(): PrescriptionBean? {
        showMessage("getFileCache")

        var cacheFilePath = "${baseCacheFilePath}/${getFileName()}"
        var needDeleteFilePath = ""
        val cacheJsonFile = File("${cacheFilePath}.json")
        val cacheBinFile = File("${cacheFilePath}.bin")
        try {
            showMessage("jsonFile.exists()")
            // If the JSON file is missing, the method returns null and deletes nothing.
            if (!cacheJsonFile.exists()) {
                return null
            }
            // A JSON file without its .bin partner is removed so that it cannot linger.
            if (!cacheBinFile.exists()) {
                cacheJsonFile.delete()
                return null
            }
            showMessage("binFile.exists()")
            if (!cacheJsonFile.isFile || !cacheJsonFile.isFile || !cacheJsonFile.canRead() || !cacheJsonFile.canRead()) {
                throw RuntimeException("cacheFile is illegal")
            }

            // read json cache file
            val jsonStr = cacheJsonFile.source().buffer().use { it.readString(Charset.forName("UTF-8")) }
            showMessage("jsonFileMessage:${jsonStr}")
            val jsonCacheData = JsonUtils.gson.fromJson<PrescriptionCheckCache>(
                jsonStr,
                PrescriptionCheckCache::class.java
            )
            // The path is captured before validation, so the catch block can still delete the
            // referenced file when a check fails.
            needDeleteFilePath = jsonCacheData.filePath

            // Validation failures are thrown so that they reach the shared cleanup in the catch
            // block.
            if (!jsonCacheData.checkEffective()) {
                throw RuntimeException("${cacheFilePath}.json file un effected")
            }
            showMessage("jsonCacheData.checkEffective() true")

            // read bin file
            val bytes = cacheBinFile.source().buffer().use { it.readByteArray() }
            val prescriptionData = PrescriptionBean.from(bytes)

            showMessage("jsonCacheData.binCheckCode ${jsonCacheData.binCheckCode}")
            if (!prescriptionData.checkEffective(jsonCacheData.binCheckCode)) {
                throw RuntimeException("${cacheFilePath}.bin file un effected")
            } else {
                showMessage("prescriptionData.checkEffective(${jsonCacheData.binCheckCode}) true")
                return prescriptionData
            }


        } catch (e: Exception) {
            e.printStackTrace()
            showMessage(e.message ?: "unkown exception message")
            cacheJsonFile.delete()
            cacheBinFile.delete()
            if (needDeleteFilePath.isNotEmpty()) {
                File(needDeleteFilePath).apply { if (this.exists()) this.delete() }
            }
        }
        return null;
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun writeToFile(
        data: PrescriptionSupportBean,
        bounds: MutableList<Double>,
        algorithmData: PrescriptionAlgorithmsBean.DataBean.AlgorithmsBean
    ) {
        val prescriptionData = data.orginData
        showMessage("writeToFile")
        // create json file
        regions = bounds
        fileUrl = data.fileUrl
        filePath = data.filePath
        algorithmName = algorithmData.name
        Log.d("ypz", "寫入")
        binCheckCode = prescriptionData.generateCheckString()
        showMessage("binCheckCode${binCheckCode}")
        // The stored value equals generateCheckString().hashCode(), and checkEffective later
        // recomputes it and compares.
        jsonCheckCode = hashCode()
        if (!File(baseCacheFilePath).exists()) {
            File(baseCacheFilePath).mkdirs()
        }
        val jsonFile = File("${baseCacheFilePath}/${getFileName()}.json")

        // Serializes this instance, including jsonCheckCode, so the record can verify itself on
        // reading.
        val json = JsonUtils.gson.toJson(this)
        jsonFile.sink().buffer().writeString(json, Charset.forName("UTF-8")).close()

        //create bin file
        val binFile = File("${baseCacheFilePath}/${getFileName()}.bin")
        val binData = PrescriptionBean.toBytes(prescriptionData)
        binFile.sink().buffer().write(binData).close()

    }

    /**
     * Compares every serialized field and checks the same ones hashCode covers, plus
     * jsonCheckCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PrescriptionCheckCache

        if (beginCacheTime != other.beginCacheTime) return false
        if (effictiveTime != other.effictiveTime) return false
        if (regions != other.regions) return false
        if (fileUrl != other.fileUrl) return false
        if (filePath != other.filePath) return false
        if (algorithmName != other.algorithmName) return false
        if (binCheckCode != other.binCheckCode) return false
        if (jsonCheckCode != other.jsonCheckCode) return false

        return true
    }
}
