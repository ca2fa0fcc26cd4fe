package com.ralranix.agri.operation.component.uav.detail.module

/**
 * The result is nullable; both null and data are accepted without effect.
 */
internal object LoadConfigSuccessHandler : (ByteArray?) -> Unit {

    override fun invoke(p1: ByteArray?) {
        // The loaded config needs no further handling here.
    }

}
