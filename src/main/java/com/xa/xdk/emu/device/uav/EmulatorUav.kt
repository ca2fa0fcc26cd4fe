/*
 * Base class for emulated UAV devices that adds nothing to EmulatorDevice.
 */
package com.xa.xdk.emu.device.uav

import com.xa.xdk.emu.core.EmulatorDevice
import com.xa.xdk.emu.core.IEmulatorContext

abstract class EmulatorUav(ec: IEmulatorContext, profile: EmulatorDevice.Profile) : EmulatorDevice(ec, profile) {

}
