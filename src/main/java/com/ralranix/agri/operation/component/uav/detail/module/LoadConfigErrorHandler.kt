package com.ralranix.agri.operation.component.uav.detail.module

/**
 * Stateless singleton, so one shared instance serves every config load.
 */
internal object LoadConfigErrorHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        // Errors while loading the config are ignored.
    }

}
