/*
 * Holds integer width, hight and bitmap offsets plus a double map level.
 */
package com.ralranix.agri.prescription.map

data class TailoringPrescriptionBean(
    val width: Int,
    val hight: Int,
    val bitmapXOffset: Int,
    val bitmapYOffset: Int,
    val mapLevel: Double

)
