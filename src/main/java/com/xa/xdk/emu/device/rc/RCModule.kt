/*
 * One controller board entry, a type code and two version numbers, listed in module-list replies.
 */
package com.xa.xdk.emu.device.rc

class RCModule {

  companion object {
    const val TYPE_MAIN = 1
    const val TYPE_XLINK = 2
    const val TYPE_VOICE = 3
    const val TYPE_BT = 4
    const val TYPE_GPS = 5
    const val TYPE_KEY = 6
  }

  var type: Int = 0
  var softwareVersion: Long = 0
  var hardwareVersion: Long = 0

}
