/*
 * Integer codes identifying device modules, passed to FCModule.getModule the way MetaMotion passes
 * GPS to fetch the GPS module. The codes skip 24 and 26 to 30.
 */
package com.xa.xdk.emu.device.uav.xp.util

object ModuleType {
	const val FC = 1
	const val NAV = 2
	const val GPS = 3
	const val OSD = 4
	const val HDLS = 5
	const val OA = 6
	const val XFDT = 7
	const val REV2 = 8
	const val REV3 = 9
	const val SPRAY = 10
	const val SONAR = 11
	const val BATTERY = 12
	const val TOF = 13
	const val CAMERA = 14
	const val DEBUGGER = 15
	const val P20LED = 16
	const val NFC = 17
	const val HUB = 18
	const val ESC1 = 19
	const val ESC2 = 20
	const val XSENSE = 21
	const val FLOW = 22
	const val RADAR = 23

	const val SPREAD = 25

	const val KEY = 31
}
