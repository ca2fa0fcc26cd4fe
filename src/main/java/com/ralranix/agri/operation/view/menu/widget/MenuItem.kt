/*
 * Plain holder for a menu entry's id, title and icon resource.
 */
package com.ralranix.agri.operation.view.menu.widget

class MenuItem(var id: Int, title: String, var iconId: Int) {
    var title: String = ""

    init {
        this.title = title
    }
}
