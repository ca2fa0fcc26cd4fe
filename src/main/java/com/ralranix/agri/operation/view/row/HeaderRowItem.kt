/*
 * Marker row type that the adapter renders with header text cells.
 */
package com.ralranix.agri.operation.view.row

class HeaderRowItem(vararg arr:Any) : RowItem(*arr)
