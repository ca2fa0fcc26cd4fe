/*
 * Integer codes for the two RTK source kinds.
 */
package com.ralranix.agri.operation.base.constant

object RTKSourceType {
    const val BASE_STATION = 0
    const val NETWORK = 1
}
