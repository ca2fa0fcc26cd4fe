/*
 * Common start, query and stop contract for device discovery helpers.
 */
package com.ralranix.agri.operation.component.device.util

interface IDeviceDiscoveryHelper {

    fun startDiscovery()
    fun isDiscovering(): Boolean
    fun stopDiscovery()
}
