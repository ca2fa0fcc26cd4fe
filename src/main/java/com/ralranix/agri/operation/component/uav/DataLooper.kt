package com.ralranix.agri.operation.component.uav

/**
 * A named background loop that polls the link for data; start() runs it and stop() ends it.
 */
abstract class DataLooper(val name: String) {

    abstract fun start()

    abstract fun stop()
}
