package com.ralranix.agri.operation.session.protocol.fc.model

/**
 * Ids are not contiguous: 0x08, 0x09 and 0x18 are unused here, and SPREAD sits at 0x19 out of
 * order.
 */
object ModuleType {
    const val FC = 0x01             // 飞控
    const val NAV = 0x02            // 导航
    const val GPS = 0x03            // GPS
    @Deprecated("OSD")
    const val OSD = 0x04            // OSD
    const val HDLS = 0x05           // 高精度
    @Deprecated("OA")
    const val OA = 0x06             // 避障
    @Deprecated("XFDT")
    const val XFDT = 0x07           // XFDT
    const val SPREAD = 0x19         // 播撒
    /**
     * SPRAY and FOGCANNON share 0x0A, so a lookup by value cannot tell them apart.
     */
    const val SPRAY = 0x0A          // 喷洒
    const val FOGCANNON = 0x0A      // 喷雾炮
    const val SONAR = 0x0B          // 超声
    const val TOF = 0x0D            // TOF
    const val BATTERY = 0x0C        // 电池
    const val CAMERA = 0x0E         // 相机
    const val DEBUGGER = 0x0F       // 调试
    const val P20LED = 0x10         // LED
    const val NFC = 0x11            // NFC
    const val HUB = 0x12            // HUB
    const val ESC1 = 0x13           // ESC1
    const val ESC2 = 0x14           // ESC2
    const val XSENSE = 0x15         // XSENSE
    const val TERRAIN = 0x16        // 地形
    const val RADAR = 0x17          // 雷达
    const val KEY = 0x1F            // 钥匙
}
