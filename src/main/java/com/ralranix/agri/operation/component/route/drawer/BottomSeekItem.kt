/*
 * Data for one bottom seek row: id, title, message and image resource.
 */
package com.ralranix.agri.operation.component.route.drawer

class BottomSeekItem(
        var id: Int = 0,
        var title: String,
        var msg: String,
        var img: Int
)
