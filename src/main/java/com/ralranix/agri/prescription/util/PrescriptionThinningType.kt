package com.ralranix.agri.prescription.util

import com.ralranix.agri.prescription.model.PrescriptionBean

/**
 * Implementations reduce the source cells between the given start and end rows and columns to one
 * weight.
 */
abstract class PrescriptionThinningType {
    /**
     * 计算坐标点的新重量数据
     * @param startRow 起始行
     * @param endRow 结束行
     * @param startColumn 起始列
     * @param endColumn 结束列
     * @param source 源处方图数据
     */
    abstract fun getcalculatedThinning(
        startRow: Int,
        endRow: Int,
        startColumn: Int,
        endColumn: Int,
        source: PrescriptionBean
    ): Float
}
