/*
 * Maps a weight to a display color: exact minimum and maximum values get half-transparent fixed
 * colors, the null marker gets nullColor, and any other value is blended between green and yellow.
 */
package com.ralranix.agri.prescription.util.stysle

import android.graphics.Color
import android.util.Log
import androidx.core.graphics.ColorUtils
import com.ralranix.agri.prescription.model.PrescriptionBean

class DefaultPrescriptionShader(
    //最小值颜色
    val minColor: Int = Color.RED,
    //最大值颜色
    val maxColor: Int = Color.CYAN,
    //无计算结果颜色
    val nullColor: Int = Color.TRANSPARENT,
) : PrescriptionShader() {

     /**
     * Get data to display the real color
     */
    override fun getCalculationWeightColor(
        weightMax: Float,
        weightMin: Float,
        weightNull: Float,
        weight: Float
    ): Int {
        // Compares floats for exact equality in this order, so when the minimum equals the
        // maximum, minColor wins.
        return when (weight) {
            weightMin -> {
                ColorUtils.setAlphaComponent(minColor, 127)
            }
            weightMax -> {
                ColorUtils.setAlphaComponent(maxColor, 127)
            }
            weightNull -> {
                nullColor
            }
            else -> {
                Log.d("PMAP", "other weight")
                // The fraction is 0 at the maximum (pure green) and grows toward yellow as the
                // weight drops; for example, max 10 and weight 5 give a halfway blend.
                ColorUtils.blendARGB(
                    Color.GREEN,
                    Color.YELLOW,
                    (weightMax - weight) / weightMax
                )
            }
        }
    }

    override fun render(
        bean: PrescriptionBean,
        weightIndex: Int
    ): Int {
        // Reads the weight at weightIndex from the bean's weights and applies the bean's own min,
        // max and null values.
        return getCalculationWeightColor(
            bean.weightMax, bean.weightMin, bean.weightNull,
            bean.weights[weightIndex]
        )
    }
}
