package com.ralranix.agri.mapping.mapping.exception

/**
 * 非法的地块信息
 */
class IllegalLandArgumentsException(message: String) : Exception(message)
