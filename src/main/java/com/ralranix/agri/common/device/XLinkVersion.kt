/*
 * Unpacks a packed firmware version number into major, minor, type, region and build fields, and
 * renders them as text. Bits 24 to 31 give major and bits 16 to 23 give minor. The low 16 bits are
 * read as a decimal number whose digits carry type, region and build. toString gives only the
 * dotted version; toFullString adds the type and region labels.
 */
package com.ralranix.agri.common.device

import com.xa.xdk.R
import com.xa.xdk.common.Res

class XLinkVersion(version: Long) {

    companion object {
        const val TYPE_DEFAULT = 0
        const val REGION_DEFAULT = 0
        /** 中国地区 */
        const val REGION_RPC = 1
        /** 中国台湾省 */
        const val REGION_RPC_TAIWAN = 2
        /** 日本 */
        const val REGION_JAPAN = 3
        /** 韩国 */
        const val REGION_KOREA = 4
        /** 澳洲 */
        const val REGION_AUSTRALIA = 5
        /** 美洲地区 */
        const val REGION_AMERICA = 6
        const val TYPE_P_SERIES = 2
        const val TYPE_M_SERIES = 3
    }

    var major = ((version shr 24) and 0xff).toInt()
    var minor = ((version shr 16) and 0xff).toInt()
    /**
     * The low 16 bits are read as a decimal number, and the thousands and above give the type:
     * 2315 gives type 2 (P series). Since the range is 0..65535, type can reach 65, which falls to
     * the Type(n) branch.
     */
    var type = ((version and 0xffff).toInt() / 1000)
    /**
     * The hundreds digit gives the region: 2315 gives region 3.
     */
    var region = ((version and 0xffff).toInt() / 100) % 10
    /**
     * The last two decimal digits give the build: 2315 gives build 15.
     */
    var build = ((version and 0xffff).toInt()) % 100


    fun getTypeString(type : Int): String{
        return when (type) {
            TYPE_DEFAULT -> ""
            TYPE_P_SERIES -> "P" + Res.resources.getString(R.string.xdk_series)
            TYPE_M_SERIES -> "M" + Res.resources.getString(R.string.xdk_series)
            else -> "Type($type)"
        }
    }

    fun getRegionString(region: Int) = when (region) {
        REGION_DEFAULT -> ""
        REGION_RPC -> "中国"
        REGION_RPC_TAIWAN -> "中国台湾省"
        REGION_JAPAN -> "日本"
        REGION_KOREA -> "韩国"
        REGION_AUSTRALIA -> "澳洲"
        REGION_AMERICA -> "美洲地区"
        else -> "Region($region)"
    }

    override fun toString(): String {
        return "$major.$minor.$build"
    }

    /**
     * Default type and region map to empty labels, and empty labels are skipped, so no trailing
     * spaces appear.
     */
    fun toFullString(): String {
        var typeStr = getTypeString(type)
        var regionStr = getRegionString(region)
        var string = "$major.$minor.$build"
        if (typeStr.isNotEmpty())
            string += " $typeStr"
        if (regionStr.isNotEmpty())
            string += " $regionStr"
        return string
    }

}
