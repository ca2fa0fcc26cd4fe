/*
 * Error handler that discards any throwable passed to it.
 */
package com.ralranix.agri.operation.component.task.land

private object LandListFragmentV2IgnoreError : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        //Ignore
    }
}
