package com.ralranix.agri.prescription.util.stysle

open class PrescriptionStyle {
    //Shader class use color
    var shader: PrescriptionShader? = null
    /**
     * ARGB black with alpha 0x40, about a quarter opaque.
     */
    var guideLineColor = 0x40000000

    //guide line enable
    var guideLineEnabled = false

}
