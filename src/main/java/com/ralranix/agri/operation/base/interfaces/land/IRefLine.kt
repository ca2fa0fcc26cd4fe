/*
 * A reference line made of typed reference points, with a type code and a copy method.
 */
package com.ralranix.agri.operation.base.interfaces.land

import java.util.ArrayList

/**
 * desc   : 引导线
 */
interface IRefLine {
    val id: Int
    var points: ArrayList<IRefPoint>
    val type: Int
    /**
     * Implementations may throw CloneNotSupportedException here.
     */
    @Throws(CloneNotSupportedException::class)
    fun inClone(): IRefLine
    companion object {
        /**
         * 作业航线
         */
        const val TYPE_TASK = 1

        const val TYPE_SWEEP = 2
    }
}
