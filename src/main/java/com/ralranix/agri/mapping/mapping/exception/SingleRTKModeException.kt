package com.ralranix.agri.mapping.mapping.exception

/**
 * 测绘的过程中，单点解不允许使用
 */
class SingleRTKModeException(message: String) : Exception(message)
