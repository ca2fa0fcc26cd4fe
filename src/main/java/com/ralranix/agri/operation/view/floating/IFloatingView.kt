/*
 * Contract for a floating view that is tied to an Activity and can be shown or hidden.
 */
package com.ralranix.agri.operation.view.floating

import android.app.Activity

interface IFloatingView {
    fun attach(activity: Activity)

    fun detach(activity: Activity)

    fun add()

    fun remove()
}
