package com.ralranix.agri.operation.session.link

/**
 * Switches shared by every link and session.
 */
object LinkGlobalSetting {
    /**
     * Logs frames and calls when on.
     */
    @JvmField
    var DEBUG = false
}
