package com.ralranix.agri.operation.session.update

/**
 * Hears how a transfer goes: its progress, and its state (IUpdater.Status) with the error that
 * ended it.
 */
interface OnUpdateListener {
    fun onUpdateProgress(progress: UpdateProgress)

    fun onUpdateStatusChanged(status: Int, error: Throwable?)
}
