/*
 * Error raised when the link fails to open or send, carrying a message, a cause or both.
 */
package com.xa.xdk.emu.core

class LinkException : Exception {
    constructor() : super()
    constructor(detailMessage: String?) : super(detailMessage)
    constructor(detailMessage: String?, throwable: Throwable?) : super(detailMessage, throwable)
    constructor(throwable: Throwable?) : super(throwable)
}
