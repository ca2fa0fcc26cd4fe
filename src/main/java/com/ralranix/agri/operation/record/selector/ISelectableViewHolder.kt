/*
 * Lets a selector look up and redraw a row by its key.
 */
package com.ralranix.agri.operation.record.selector

interface ISelectableViewHolder{
    val key:String
    fun invalidate()
    fun isSelected(key:String):Boolean

}
