package com.ralranix.agri.mapping.mapping.exception

/**
 * 基站已经搬动了，需要重新架设基站
 */
class StationBeenMovedException(message: String) : Exception(message)
