/*
 * Describes one route point: its coordinates, its flight and spray settings, and the segment it
 * comes from, all held as plain mutable fields. The companion object defines the integer codes
 * stored in those fields. It also has helpers that turn each code into a short label, and toString
 * joins those labels into one line per point. The ref type packs segment kinds into the low 12
 * bits and a phase flag above them, so its helpers test bits rather than matching exact values.
 */
package com.ralranix.agri.operation.component.route.model

import com.ralranix.agri.common.utils.FloatFormat
import com.dorravia.support.geo.ILatLng

class WayPoint : ILatLng, Cloneable {
    companion object {
        /**
         * Kind codes from here to REF_TYPE_ROUND are single bits below 0x1000, so one ref type can
         * carry several kinds at once.
         */
        val REF_TYPE_NONE = 0
        val REF_TYPE_TASK = 0x1
        val REF_TYPE_AVOID = 0x2
        val REF_TYPE_UNSPRAY = 0x4
        val REF_TYPE_GUIDE = 0x8
        val REF_TYPE_SHIFT = 0x10

        val REF_TYPE_ROUND = 0x20

        /**
         * Phase flags sit at 0x1000 and above, outside the 0xFFF mask that getRefTypeString uses
         * for kinds.
         */
        val REF_TYPE_FLAG_WORK = 0x1000
        val REF_TYPE_FLAG_START = 0x2000
        val REF_TYPE_FLAG_GOHOME = 0x4000

        val PARAM0_TYPE_TASK = 0x10
        val PARAM0_TYPE_START = 0x20
        val PARAM0_TYPE_GOHOME = 0x30
        val PARAM0_TYPE_ACTION = 0x01
        val PARAM0_TYPE_SHIFT = 0x02
        val PARAM0_TYPE_AVOID = 0x03
        val AVOID_ENABLE = 0
        val AVOID_DISABLE = 0x10

        /**
         * At most one phase label is added, with START checked before GOHOME and GOHOME before
         * WORK. Then every kind bit that is set adds its own label, each followed by a space. For
         * example, 0x2001 gives the start label and then the task label, and REF_TYPE_NONE gives
         * an empty string.
         */
        fun getRefTypeString(refType: Int): String {
            var str = ""
            if (refType and REF_TYPE_FLAG_START == REF_TYPE_FLAG_START) {
                str += "进入 "
            } else if (refType and REF_TYPE_FLAG_GOHOME == REF_TYPE_FLAG_GOHOME) {
                str += "返航 "
            } else if (refType and REF_TYPE_FLAG_WORK == REF_TYPE_FLAG_WORK) {
                str += "作业 "
            }
            // This guard only skips the kind checks when no kind bit is set. For 0x1000 the result
            // is the work label alone.
            if (refType and 0xFFF != 0) {
                str += if (refType and REF_TYPE_TASK == REF_TYPE_TASK) {
                    "任务 "
                } else ""
                str += if (refType and REF_TYPE_AVOID == REF_TYPE_AVOID) {
                    "避障 "
                } else ""
                str += if (refType and REF_TYPE_UNSPRAY == REF_TYPE_UNSPRAY) {
                    "禁喷 "
                } else ""
                str += if (refType and REF_TYPE_GUIDE == REF_TYPE_GUIDE) {
                    "辅助 "
                } else ""
                str += if (refType and REF_TYPE_SHIFT == REF_TYPE_SHIFT) {
                    "平移 "
                } else ""
                str += if (refType and REF_TYPE_ROUND == REF_TYPE_ROUND) {
                    "扫边 "
                } else ""
            }
            return str
        }


        /**
         * Returns only the phase, using the same order of checks. When no phase flag is set it
         * falls back to the raw number, so 0x0001 gives "(1)".
         */
        fun getRefPhaseString(type: Int): String {
            if (type and REF_TYPE_FLAG_START == REF_TYPE_FLAG_START) {
                return "进入"
            } else if (type and REF_TYPE_FLAG_GOHOME == REF_TYPE_FLAG_GOHOME) {
                return "返航"
            } else if (type and REF_TYPE_FLAG_WORK == REF_TYPE_FLAG_WORK) {
                return "作业"
            }
            return "($type)"
        }


        val HEAD_TYPE_HOLD = 1
        val HEAD_TYPE_FORWARD = 2
        val HEAD_TYPE_BACKWARD = 3
        val HEAD_TYPE_RIGHT = 4
        val HEAD_TYPE_LEFT = 5
        val HEAD_TYPE_GO_AND_TURN = 6

        /**
         * Any code not listed, including the field default 0, gets the unknown label with the
         * number appended.
         */
        fun getHeadTypeString(headType: Int): String {
            return when (headType) {
                HEAD_TYPE_FORWARD -> "向前($headType)"
                HEAD_TYPE_BACKWARD -> "向后($headType)"
                HEAD_TYPE_LEFT -> "向左($headType)"
                HEAD_TYPE_RIGHT -> "向右($headType)"
                HEAD_TYPE_HOLD -> "保持($headType)"
                HEAD_TYPE_GO_AND_TURN -> "边走边对($headType)"
                else -> "未知($headType)"
            }
        }


        val TYPE_HOVER = 1
        val TYPE_TURN = 2
        val TYPE_PASS = 3
        val TYPE_LAND = 4
        val TYPE_POI = 5
        val TYPE_RING = 6
        val TYPE_GO_HOME = 7

        val TYPE_SPIRAL = 8

        val TYPE_2D3D = 9

        /**
         * TYPE_2D3D has no case here, so 9 is printed as the bare number "9".
         */
        fun getTypeString(type: Int): String {
            return when (type) {
                TYPE_HOVER -> "悬停"
                TYPE_TURN -> "协调"
                TYPE_PASS -> "经过"
                TYPE_LAND -> "降落"
                TYPE_POI -> "POI"
                TYPE_RING -> "RING"
                TYPE_GO_HOME -> "返航"
                TYPE_SPIRAL -> "螺旋"
                else -> "$type"
            }
        }


        /**
         * Each single value is one bit, one per sprayer. SPRAY_BACKWARD is 1|2, SPRAY_FORWARD is
         * 4|8, and SPRAY_ALL_OPEN is all four bits.
         */
        val SPRAY_ALL_CLOSE = 0x0
        val SPRAY_1 = 0x01
        val SPRAY_2 = 0x02
        val SPRAY_3 = 0x04
        val SPRAY_4 = 0x08
        val SPRAY_BACKWARD = 0x03
        val SPRAY_FORWARD = 0x0C
        val SPRAY_ALL_OPEN = 0x0F

        /**
         * The value is matched exactly, not by bits. A mix such as 0x05 (M1 plus M3) falls to the
         * else label. The "M1" to "M4" strings are already two characters long, so padStart(2)
         * leaves them unchanged. Numbers are padded to width 2, so 3 becomes " 3".
         */
        fun getSprayString(spray: Int): String {
            return when (spray) {
                SPRAY_FORWARD -> "向前(${spray.toString().padStart(2)})"
                SPRAY_BACKWARD -> "向后(${spray.toString().padStart(2)})"
                SPRAY_ALL_CLOSE -> "关闭(${spray.toString().padStart(2)})"
                SPRAY_ALL_OPEN -> "全开(${spray.toString().padStart(2)})"
                SPRAY_1 -> "M1".padStart(2)
                SPRAY_2 -> "M2".padStart(2)
                SPRAY_3 -> "M3".padStart(2)
                SPRAY_4 -> "M4".padStart(2)
                else -> "其它(${spray.toString().padStart(2)})"
            }
        }



        val HEIGHT_TYPE_0 = 0// 仿地
        val HEIGHT_TYPE_1 = 1// 定高
        val HEIGHT_TYPE_2 = 2// 定高
        val HEIGHT_TYPE_3 = 3
        val HEIGHT_TYPE_4 = 4// 定高
        val HEIGHT_TYPE_6 = 6// 维持
        val HEIGHT_TYPE_DEM = 0x80// DEM有效标志

        /**
         * For example, 0x81 gives mode 1, which takes the 定高 label, followed by " DSM" because the
         * top bit is set. Modes 5 and 7 to 127 come out as unknown.
         */
        fun getHeightType(heightType: Int): String {
            val sb = StringBuilder()
            // low 7 bits hold the height mode, the top bit is the DEM flag
            val mode = heightType and 0x7f
            sb.append(
                when (mode) {
                    HEIGHT_TYPE_0 -> "仿地($mode)"
                    HEIGHT_TYPE_1 -> "定高($mode)"
                    HEIGHT_TYPE_2 -> "定高($mode)"
                    HEIGHT_TYPE_3 -> "攀爬($mode)"
                    HEIGHT_TYPE_4 -> "定高($mode)"
                    HEIGHT_TYPE_6 -> "维持($mode)"
                    else -> "未知($mode)"
                }
            )
            if (heightType and HEIGHT_TYPE_DEM == HEIGHT_TYPE_DEM) {
                sb.append(" DSM")
            }
            return sb.toString()
        }

        val STANDARD_PARAM0_WORK = 1
        val STANDARD_PARAM0_SHIFT = 2
        val STANDARD_PARAM0_AVOID = 3
        val STANDARD_PARAM0_GUIDE = 4

    }

    /**
     * Index fields default to -1 and ref_type defaults to REF_TYPE_NONE until a caller assigns
     * them.
     */
    var g_index: Int = -1
    var index: Int = 0
    var ref_land: Long = 0
    var ref_guid: String? = null
    var ref_type: Int = REF_TYPE_NONE

    var ref_index: Int = -1//段索引
    var ref_point_index: Int = -1// 段点索引

    var ref_altitude: Double = 0.0
    var ref_post_dsm: Double = 0.0

    var lng: Double = 0.0
    var lat: Double = 0.0

    /**
     * The ILatLng getters and setters read and write the lng and lat fields directly.
     */
    override fun getLongitude(): Double = lng

    override fun setLongitude(value: Double) {
            lng = value
    }
    override fun getLatitude(): Double = lat

    override fun setLatitude(value: Double) {
            lat = value
    }
    var height: Double = 0.0
    var speed: Double = 0.0
    var type: Int = TYPE_HOVER
    var headType: Int = 0
    var avoid: Int = AVOID_ENABLE
    var spray: Int = SPRAY_ALL_CLOSE
    var heightType: Int = HEIGHT_TYPE_0
    var heading: Int = 0
    var param0: Int = 0
    var param1: Int = 0
    var param2: Int = 0
    var param3: Int = 0
    var workTime: Int = 0
    var enabled: Boolean = true


    var dsmAltitude: Double = 0.0
    var dsmAltitudeRaw: Double = 0.0

    /**
     * The annotation applies to the backing field, so Java serialization skips tag.
     */
    @Transient
    var tag: String = ""

    /**
     * True only when every bit of flag is set in ref_type. A flag of 0 is always true. Passing 0x3
     * requires both the task bit and the avoid bit.
     */
    fun isRefType(flag: Int): Boolean {
        return ref_type and flag == flag
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): WayPoint {
        return super.clone() as WayPoint
    }

    /**
     * Numbers are left-padded to fixed widths (index to 3, ref_land to 5, height to 5, speed to
     * 4), so successive points line up in columns. For example, index 7 prints as "  7".
     */
    override fun toString(): String {
        val i = index.toString().padStart(3)
        val rl = ref_land.toString().padStart(5)
        val ri = ref_index.toString().padStart(3)
        val rpi = ref_point_index.toString().padStart(3)
        val h = FloatFormat.f1(height).padStart(5)
        val ht = getHeightType(heightType)
        val s = FloatFormat.f1(speed).padStart(4)
        return "WayPoint[$i]: ref_land=$rl, ref_index=$ri, ref_point_index=$rpi, height=$h, height_type=$ht, speed=$s, head_type=${getHeadTypeString(
            headType
        )}, type=${getTypeString(
            type
        )}, spray=${getSprayString(spray)}, lat=${FloatFormat.f7(lat)}, lng=${FloatFormat.f7(
            lng
        )}, ref_type=${getRefTypeString(ref_type)}, ref_alt=${FloatFormat.f1(
            ref_altitude
        )}, param0=${param0} , tag=${tag}"
    }
}
