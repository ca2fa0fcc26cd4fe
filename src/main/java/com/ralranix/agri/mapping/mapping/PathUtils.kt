/*
 * Lengthens a JTS line by a given distance by scaling it about a fixed point with an affine
 * transform.
 */
package com.ralranix.agri.mapping.mapping

import com.vividsolutions.jts.geom.LineString
import com.vividsolutions.jts.geom.util.AffineTransformation

object PathUtils {

    fun lineExtend(line: LineString, direct: Int, distance: Double): LineString {
        if(direct == 0){
            return line
        }
        val len = line.length
        val x: Double
        val y: Double
        // Scaling about a point keeps that point fixed. Case 1 fixes the end point, case 2 fixes
        // the start, and any other nonzero value fixes the centroid. With length 10 and distance
        // 5, cases 1 and 2 use r = 1.5. The centroid case uses r = 2, so a straight two-point line
        // reaches length 20 with each end moved out by 5.
        val r: Double = when (direct) {
            1 -> {
                x = line.endPoint.x
                y = line.endPoint.y
                // This branch returns directly, so the shared scaling call below is not used for
                // this case.
                return scaleLineString(line, x, y, 1.0 + (distance / len))
            }
            2 -> {
                x = line.startPoint.x
                y = line.startPoint.y
                1.0 + (distance / len)
            }
            else -> {
                x = line.centroid.x
                y = line.centroid.y
                1.0 + ((distance / len) * 2)
            }
        }
        return scaleLineString(line, x, y, r)
    }

    private fun scaleLineString(line: LineString, x: Double, y: Double, r: Double): LineString {
        // Equal factors on x and y keep the line's direction while changing its length.
        val transForm = AffineTransformation.scaleInstance(r, r, x, y)
        return transForm.transform(line) as LineString
    }

}
