/*
 * Builds a Description subclass chosen by a numeric device type and fills it by calling setBuffer
 * before returning it. Types 1 and 256 give PSeriesDescription, 8 gives RTKDescription, 16 gives
 * XStationDescription, 32 gives WG1Description, and any other value gives the base Description,
 * which parses the common header and the extended block.
 */
package com.ralranix.agri.operation.session.protocol.dls.model

class DescriptionFactory {

    companion object{
        const val SERIES_P=0x100
        const val SERIES_R=0x300
        const val SERIES_A=0x400
        const val SERIES_M=0x200
        const val SERIES_T=0x500

        fun create(deviceType: Int, buffer: ByteArray): Description {
            when (deviceType) {
                1, 256->{
                    return PSeriesDescription().also { it.setBuffer(buffer) }
                }
                8->{
                    return RTKDescription().also { it.setBuffer(buffer) }
                }
                16->{
                    return XStationDescription().also { it.setBuffer(buffer) }
                }
                32->{
                    return WG1Description().also { it.setBuffer(buffer) }
                }
                else ->
                    return Description().also { it.setBuffer(buffer) }
            }
        }
    }
}
