/*
 * Holds route planning results as a map of untyped values under string keys. Typed getters fall
 * back to a default when a key is missing, and the companion holds the key names.
 */
package com.ralranix.agri.operation.base.model.route

/**
 * Description :规划信息
 */
class RouteSummary : HashMap<String, Any>() {


    /**
     * The one-argument getters pass 0.0, 0 or false as the default to the two-argument ones.
     */
    fun getDouble(key: String) = getDouble(key, 0.0)

    fun getInt(key: String) = getInt(key, 0)
    fun getBoolean(key: String) = getBoolean(key, false)
    fun getDouble(key: String, defValue: Double): Double {
        // A missing key or a null value returns defValue. A present value is cast, not converted,
        // so reading an Int stored under a key through this getter throws ClassCastException.
        return (get(key) ?: return defValue) as Double
    }

    fun getInt(key: String, defValue: Int): Int {
        return (get(key) ?: return defValue) as Int
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return (get(key) ?: return defValue) as Boolean
    }

    companion object {
        // 测试任务创建状态
        const val BUILD_STATE = "build_state"

        // 航点数组 航点内必有lat和lng数据字段
        const val POINTS = "points"

        // 碰撞报告
        const val COLLISIONS = "collisions"

        //网格列数
        const val LENGTH = "cloumns"

        //选中网格下标 网格下标分隔
        const val SELECTED_INDEXES = "selected_indexes"

        //开始点下标
        const val START_INDEX = "start_index"

        //结束点下标
        const val END_INDEX = "end_index"

        //网格次规划下标数组
        const val LEG_INDEXES = "leg_indexes"

        //网格螺旋模式下“是否螺旋飞行”点下标
        const val SPIRAL_POINT_INDEXES = "spiral_point_indexes"

        //网格螺旋模式下“螺旋飞行次数”
        const val SPIRAL_POINT_COUNT = "spiral_point_count"

        //网格螺旋模式下“喷酒面积”
        const val AREA_SIZE = "area_size"

        //喷酒量(单位mL)
        const val OUTPUT_DOSAGE = "output_dosage"

        //预计喷酒量(单位mL)
        const val ESTIMATE_DOSAGE = "estimate_dosage"

        //预计喷酒时间
        const val ESTIMATE_TIME = "estimate_time"


    }
}
