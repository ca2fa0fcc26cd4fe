package com.ralranix.agri.mapping.mapping.exception

/**
 * 测绘的过程中，浮点解不允许使用
 */
class FloatRTKModeException(message: String) : Exception(message)
