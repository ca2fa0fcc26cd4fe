package com.ralranix.agri.mapping.mapping.exception

/**
 * 测绘过程中，固定解的情况下禁止测绘
 */
class FixRTKModeException(message: String) : Exception(message)
