package com.ralranix.agri.operation.component.device

/**
 * Takes Unit because the rename task produces no value.
 */
internal object UiUpdateLogCallback : (Unit) -> Unit {
    override fun invoke(it: Unit) {
        // Nothing to do once the rename has been stored
    }
}
