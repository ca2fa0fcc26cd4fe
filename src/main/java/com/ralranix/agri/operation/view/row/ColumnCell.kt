/*
 * Pairs a column definition with the view it created for one cell.
 */
package com.ralranix.agri.operation.view.row

import android.view.View

class ColumnCell(var columnDefine: ColumnDefine, var view: View) {
}
