/*
 * Holds string keys identifying one tip and one hint.
 */
package com.ralranix.agri.operation.base.util

object Guides {
    // tips
    const val TIPS_COMBINE_FIELD = "TIPS_COMBINE_FIELD"

    // hints
    const val HINTS_COMBINE_FIELD_SWAP_AND_REMOVE = "HINTS_COMBINE_FIELD"
}
