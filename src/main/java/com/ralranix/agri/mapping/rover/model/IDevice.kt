/*
 * Minimal device contract: an integer type code plus the underlying untyped object.
 */
package com.ralranix.agri.mapping.rover.model

interface IDevice {

    val deviceType: Int

    val device: Any
}
