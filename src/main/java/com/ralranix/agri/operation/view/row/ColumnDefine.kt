/*
 * Column behaviour contract: build a cell view once, then refresh it from a value.
 */
package com.ralranix.agri.operation.view.row

import android.content.Context
import android.view.View

abstract class ColumnDefine(var name: String="") {
    abstract fun createView(context: Context): View
    abstract fun updateView(view: View?, value: Any?)
}
