/*
 * Contract for turning prescription weights into ARGB colors, either from explicit range values or
 * by reading one weight from a bean.
 */
package com.ralranix.agri.prescription.util.stysle

import com.ralranix.agri.prescription.model.PrescriptionBean

abstract class PrescriptionShader {
    /**
     * Get data to display the real color
     */
    abstract fun getCalculationWeightColor(
        weightMax: Float,
        weightMin: Float,
        weightNull: Float,
        weight: Float
    ): Int

    abstract fun render(
        bean: PrescriptionBean,
        weightIndex: Int,
    ): Int
}
