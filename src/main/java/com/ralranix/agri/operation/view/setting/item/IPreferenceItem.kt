/*
 * Contract for one settings row: each item holds labels and an untyped value, builds its own row
 * view and reports value changes to a listener.
 */
package com.ralranix.agri.operation.view.setting.item

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface IPreferenceItem {

    var name: String?

    var title: String?

    var description: String?

    var onValueChangedListener: OnValueChangedListener?

    fun createView(context: Context, container: ViewGroup): View

    var value: Any?

    interface OnValueChangedListener {
        fun onValueChanged(item: IPreferenceItem, oldValue: Any?, newValue: Any?)
    }
}
