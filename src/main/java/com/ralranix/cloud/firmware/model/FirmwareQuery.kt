/*
 * Pairs an integer mtkey with a hardware string for one firmware query.
 */
package com.ralranix.cloud.firmware.model

data class FirmwareQuery(
    val mtkey: Int,
    val hardware: String
)
