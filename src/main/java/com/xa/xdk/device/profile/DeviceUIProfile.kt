package com.xa.xdk.device.profile

/**
 * How a device type is shown: its model name and its icons, large and small, on line and off
 * line (0 where it has none).
 */
class DeviceUIProfile(
    val deviceType: Int,
    val model: String,
    val icon: Int,
    val iconDisabled: Int,
    val smallIcon: Int,
    val smallIconDisabled: Int
)
