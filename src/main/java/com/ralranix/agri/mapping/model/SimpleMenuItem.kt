/*
 * Menu entry with an icon id and a title. It is enabled unless the three-argument constructor
 * passes false, and isEnable can only be set within the class.
 */
package com.ralranix.agri.mapping.model

class SimpleMenuItem(
    /**
     * 图标id
     */
    val icon: Int,
    /**
     * 标题
     */
    val title: String,
) {

    var isEnable = true
        private set

    constructor(icon: Int, enable: Boolean, title: String) : this(icon, title) {
        this.isEnable = enable
    }
}
