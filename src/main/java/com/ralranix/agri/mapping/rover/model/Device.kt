/*
 * Pairs an untyped device object with an integer type code for IDevice consumers.
 */
package com.ralranix.agri.mapping.rover.model

class Device(private val type: Int, override val device: Any) : IDevice {
    override val deviceType: Int
        get() = type

    enum class Type(val type: Int) {
        RTK_BLUETOOTH(1),

        RTK_MESH(2),

        ACS2(3)
    }
}
