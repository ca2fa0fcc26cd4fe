/*
 * Turns a list item into the text its row shows.
 */
package com.ralranix.agri.operation.view.dialog

interface TextFormatter<T> {
    fun format(item: T): String
}
