/*
 * Unchecked exception that carries an integer errorCode; the companion object defines four codes,
 * 4096 to 4099.
 */
package com.ralranix.agri.operation.base.exception

class RouteBuildException(val errorCode : Int): RuntimeException()  {
    companion object {
        const val ERROR_NO_GIS_DATA = 4096
        const val ERROR_GIS_DATA_EMPTY = 4097
        const val ERROR_INIT_FAILURE = 4098
        const val ERROR_BUILD_EMPTY_ROUTE = 4099
    }
}
