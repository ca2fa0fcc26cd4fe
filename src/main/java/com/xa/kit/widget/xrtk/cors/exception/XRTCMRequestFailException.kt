package com.xa.kit.widget.xrtk.cors.exception

/**
 * The RTCM corrections could not be obtained.
 */
class XRTCMRequestFailException(message: String? = null) : Exception(message)
