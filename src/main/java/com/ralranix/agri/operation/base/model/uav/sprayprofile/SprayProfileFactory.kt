/*
 * Picks the spray profile for an aircraft. When the debug flag is set, it first tries a JSON file
 * under external storage. If the flag is off or the file yields nothing, it walks an ordered chain
 * of checks, and the first match wins: the product description from the serial, then serial model
 * codes, then hardware and firmware codes. Unmatched aircraft get DEFAULT, whose getter builds a
 * new SprayProfileXP2020 on every access, so callers never share one mutable instance.
 */
package com.ralranix.agri.operation.base.model.uav.sprayprofile

import android.os.Environment

import com.google.gson.stream.JsonReader
import com.xa.xdk.core.XLogcat
import com.xa.xdk.device.spray.SprayProfile
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.model.uav.SpraySystemModel
import com.ralranix.agri.operation.base.model.uav.UavModelUtil
import com.ralranix.agri.operation.base.model.uav.UavProducts
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.util.JsonUtils

import java.io.File
import java.io.FileReader

object SprayProfileFactory {

    /**
     * The path is the external storage root, then dorravia, then the app package name, then
     * spray.
     */
    private fun getCustomDirectory(): String {
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        return externalStorageDirectory.absolutePath + File.separator + "dorravia" + File.separator + KitUtil.app.packageName + File.separator + "spray"
    }

    private fun getCustomFilePath(): String {
        return getCustomDirectory() + File.separator + "spray_profile_custom.json"
    }

    // 默认无人机洒药系统参数
    val DEFAULT: SprayProfile
        get() = SprayProfileXP2020()

    fun init() {

    }

    fun getProfile(hardware: Long, firmware: Long, sn: String): SprayProfile {
        var profile: SprayProfile? = null
        if (AppConfig.DEBUG.CUSTOM_SPRAY_PROFILE) {
            profile = loadCustomFile(getCustomFilePath())
        }

        if (profile == null) {
            val desc = UavProducts.fromSN(sn)

            if (desc.model == "P20_2019" || desc.model == "P30_2019") {
                profile = SprayProfile2019()
                // Only 2019 profiles for the JP region or that one serial get atomizerDelay set to
                // 15000; the other branches keep the class default.
                if (desc.region == "JP" || desc.sn == "552191400054") {
                    profile.atomizerDelay = 15 * 1000
                    XLogcat.e("=====")
                }
            } else if (desc.model == "P20_2020" || desc.model == "P30_2020") {
                profile = SprayProfile2020()
            } else if (desc.model == "XP_2020") {
                profile = SprayProfileXP2020()
            } else if (UavModelUtil.isModel(sn, "5514") || UavModelUtil.isModel(sn, "2164")) {
                profile = SprayProfile2020()
            } else if (hardware >= SpraySystemModel.HW_XP_2020 && firmware >= SpraySystemModel.FW_V6) {
                profile = SprayProfileXP2020()
            } else if (UavModelUtil.isSeries2019(sn) || hardware == SpraySystemModel.HW_2019) {
                profile = SprayProfile2019()
            } else if (hardware == SpraySystemModel.HW_2019_BRUSHLESS) {
                profile = SprayProfile2019Brushless()
            } else {
                profile = DEFAULT
            }

            XLogcat.e("=====")
        }
        return profile ?: DEFAULT
    }

    private fun loadCustomFile(filePath: String): SprayProfile? {
        // 打开自定义洒药参数文件
        if (File(filePath).exists()) {
            try {
                // use closes the reader. Read or parse failures and empty content return null, so
                // detection can fall back.
                val profile = JsonReader(FileReader(filePath)).use { reader ->
                    JsonUtils.gson.fromJson<SprayProfile>(reader, SprayProfile::class.java)
                } ?: return null
                // Gson fills fields without Kotlin's null checks, so a file with no name leaves it
                // null, and it is replaced here.
                if (profile.name == null) {
                    profile.name = "Custom Profile"
                }
                return profile
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

        }
        // A missing file lands here and returns null without logging, so getProfile falls back to
        // detection.
        return null
    }

}
