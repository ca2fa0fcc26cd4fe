package com.ralranix.agri.operation.session.update

/**
 * Sends a firmware file to a device (or reads one back); start() runs the whole transfer on the
 * calling thread, stop() asks it to end.
 */
interface IUpdater {
    fun start()

    fun stop()

    /**
     * The states reported to OnUpdateListener.onUpdateStatusChanged.
     */
    object Status {
        const val UPDATING = 1
        const val TRANSFER_OK = 2
        const val UPDATE_OK = 3
        const val FAIL = 4
        const val ERROR = 5
        const val CANCELLED = 6
    }
}
