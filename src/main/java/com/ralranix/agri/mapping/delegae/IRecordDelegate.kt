/*
 * Contract for the recording action bar. Callers register record, new-shape, undo and land-menu
 * callbacks, set the record button's background and foreground resources, and toggle the enabled
 * state and visibility of undo and new-shape.
 */
package com.ralranix.agri.mapping.delegae

interface IRecordDelegate {


    fun setActionBarVisibility(visibility: Int)

    fun setRecordAction(recordAction: (() -> Unit))

    fun setNewShapeAction(newShapeAction: (() -> Unit))

    fun setUndoAction(undoAction: (() -> Unit))

    fun setRecordButtonBackgroundRes(res: Int)

    fun setRecordButtonForegroundRes(res: Int)

    fun setLandMenuOpenAction(landMenuOpenAction: (() -> Unit))
    fun setUndoEnable(enable: Boolean)
    fun setUndoVisibility(visibility: Int)
    fun setNewShapeEnable(enable: Boolean)
    fun setNewShapeVisibility(visibility: Int)
}
