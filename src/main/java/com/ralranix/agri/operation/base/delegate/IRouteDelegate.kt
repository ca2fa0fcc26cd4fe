/*
 * Route host contract with an option container id, a mode switch by integer route type, and title
 * text and icon setters.
 */
package com.ralranix.agri.operation.base.delegate

interface IRouteDelegate {
    val optionContainerId : Int
    fun changeMode(routeType : Int)
    fun setTitle(text : String)
    fun setTitleIcon(iconResId : Int)
}
