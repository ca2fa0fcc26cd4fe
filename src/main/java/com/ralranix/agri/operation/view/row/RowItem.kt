/*
 * A row's cell values, matched by position to the table's columns.
 */
package com.ralranix.agri.operation.view.row

open class RowItem(vararg arr:Any) {
    var values: MutableList<Any> = arrayListOf(*arr)
}
