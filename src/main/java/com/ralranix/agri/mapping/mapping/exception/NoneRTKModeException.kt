package com.ralranix.agri.mapping.mapping.exception

/**
 * 测绘的过程中，无定位解不允许使用
 */
class NoneRTKModeException(message: String) : Exception(message)
