/*
 * Models one route waypoint with position, height, speed, type and approach settings plus six
 * spare integer parameters, and setBuffer fills part of it from a packed byte buffer; the
 * companion constants give the values for waypoint type, approach direction, spray and reference
 * type.
 */
package com.xa.xdk.emu.device.uav.xp.model

import com.ralranix.agri.operation.session.util.BufferConverter

//设置航点对象
class WayPoint {
    var index = 0
    var latitude = 0.0
    var longitude = 0.0
    var height = 0.0
    var speed = 0.0
    var type = 0
    var headType = 0
    var avoid = 0
    var heightType = 0
    var heading = 0//航点航向，飞行航点附加参数

    var param0 = 0
    var param1 = 0
    var param2 = 0
    var param3 = 0
    var param4 = 0
    var param5 = 0


    companion object {

        //航点类型
        const val TYPE_HOVER = 1
        const val TYPE_TURN = 2
        const val TYPE_PASS = 3
        const val TYPE_LAND = 4
        const val TYPE_POI = 5
        const val TYPE_RING = 6
        const val TYPE_GOHOME = 7
        //接近航点方向
        const val HEAD_TYPE_BACKWARD = 3
        const val HEAD_TYPE_FORWARD = 2
        const val HEAD_TYPE_HOLD = 1
        const val HEAD_TYPE_LEFT = 5
        const val HEAD_TYPE_RIGHT = 4
        //喷洒
        const val SPRAY_BACKWARD = 3
        const val SPRAY_CLOSE_ALL = 0
        const val SPRAY_OPEN_ALL = 15
        const val SPRAY_FORWARD = 12

        //参考类型
        const val REFERENCE_TYPE_NONE = 0  //无参考对象
        const val REFERENCE_TYPE_TASK = 1  //航点表  reference
        const val REFERENCE_TYPE_AVOID = 2
    }


    /**
     * Reads 15 bytes in this order: index (u8), longitude then latitude (s32 times 1e-7, so
     * 1234567890 gives 123.456789), height (s16 times 0.1, so 255 gives 25.5), speed (u8 times
     * 0.1), then type, headType and heightType as u8; avoid, heading and param0 to param5 keep
     * their current values.
     */
    fun setBuffer(buffer: ByteArray) {
        val converter = BufferConverter(buffer)
        index = converter.u8
        longitude = converter.s32 * 1e-7
        latitude = converter.s32 * 1e-7
        height = converter.s16 * 0.1
        speed = converter.u8 * 0.1
        type = converter.u8

        headType = converter.u8
        heightType = converter.u8
    }
}
