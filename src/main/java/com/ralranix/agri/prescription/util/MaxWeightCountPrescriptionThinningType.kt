package com.ralranix.agri.prescription.util

import com.ralranix.agri.prescription.model.PrescriptionBean

/**
 * Gives a thinned cell the weight that occurs most often among its source cells (rows
 * startRow until endRow, columns startColumn until endColumn, clipped to the source grid). Empty
 * cells (weightNull) do not count; on a tie the larger weight wins; a cell with only empty source
 * cells stays empty.
 */
class MaxWeightCountPrescriptionThinningType : PrescriptionThinningType() {
    override fun getcalculatedThinning(
        startRow: Int,
        endRow: Int,
        startColumn: Int,
        endColumn: Int,
        source: PrescriptionBean
    ): Float {
        val counts = HashMap<Float, Int>()
        val rowEnd = Math.min(endRow, source.rows)
        val columnEnd = Math.min(endColumn, source.columns)
        for (row in Math.max(startRow, 0) until rowEnd) {
            for (column in Math.max(startColumn, 0) until columnEnd) {
                val index = row * source.columns + column
                if (index >= source.weights.size) {
                    continue
                }
                val weight = source.weights[index]
                if (weight == source.weightNull) {
                    continue
                }
                counts[weight] = (counts[weight] ?: 0) + 1
            }
        }
        var result = source.weightNull
        var best = 0
        for ((weight, count) in counts) {
            if (count > best || (count == best && weight > result)) {
                best = count
                result = weight
            }
        }
        return result
    }
}
