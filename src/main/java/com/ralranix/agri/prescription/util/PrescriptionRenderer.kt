/*
 * Declares one abstract method that turns prescription data into a bitmap.
 */
package com.ralranix.agri.prescription.util

import android.graphics.Bitmap

import com.ralranix.agri.prescription.model.PrescriptionBean

abstract class PrescriptionRenderer {
    abstract fun renderer(data: PrescriptionBean):Bitmap
}
