/*
 * Tracks which string keys are selected, in one of the two modes below.
 */
package com.ralranix.agri.operation.record.selector

interface ISelector{
    companion object{
        /**
         * Mode values passed to setMode.
         */
        const val MODE_SINGLE = 1
        const val MODE_MULTI = 2
    }

    fun setMode(mode:Int)

    fun setSelected(key:String,selected:Boolean)

    fun isSelected(key: String):Boolean

    fun getSelected():List<String>

    fun getSingleSelected():String?

    fun toggle(key:String)

    fun clear()
}
