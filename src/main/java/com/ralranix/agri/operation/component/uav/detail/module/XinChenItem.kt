/*
 * Pairs a text title with a float value, defaulting to "unknown" and zero.
 */
package com.ralranix.agri.operation.component.uav.detail.module

class XinChenItem {
    var title:String="unknown"
    var value:Float=0f

    constructor(title: String = "unknown", value: Float = 0f) {
        this.title = title
        this.value = value
    }

    constructor(){}
}
