/*
 * Builds a text key from an algorithm name and four bounds, each scaled to a long by its own
 * nested helper.
 */
package com.ralranix.agri.prescription

class PrescriptionCacheIndexer {

    companion object {
        fun getKey(
            algorithm: String,
            minX: Double,
            maxX: Double,
            minY: Double,
            maxY: Double
        ): String {
            // For example, ("a", 1.5, 2.0, 3.0, 4.0) gives "a_1500000_2000000_3000000_4000000".
            return "${algorithm}_${minX.latlng2Long()}_${maxX.latlng2Long()}_${minY.latlng2Long()}_${maxY.latlng2Long()}"
        }

        fun Double.latlng2Long(): Long {
            return (this * 1000000).toLong()
        }
    }

    var algorithm = ""
    var minX = 0.0
    var maxX = 0.0
    var minY = 0.0
    var maxY = 0.0

}
