/*
 * Single-method interface that turns an integer into a display string.
 */
package com.ralranix.agri.operation.base.listener

interface ValueFormatter {
    fun format(value: Int): String
}
