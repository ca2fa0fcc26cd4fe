/*
 * Integer codes for receiver position fix modes, from no fix to RTK.
 */
package com.ralranix.agri.operation.record.util

object FixMode {

  const val NONE = 0
  const val UBLOX_1D = 1
  const val UBLOX_2D = 2
  const val UBLOX_3D = 3
  const val FLOAT = 5
  const val SINGLE = 4
  const val RTK = 6

}
