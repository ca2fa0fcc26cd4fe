/*
 * Base holder that inflates its view through the subclass's onCreateView during construction and
 * immediately adds it to the given container.
 */
package com.ralranix.agri.operation.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class ItemHolder(container: ViewGroup) {

    lateinit var view : View
    init {
        val inflater = LayoutInflater.from(container.context)
        view = onCreateView(inflater, container)
        container.addView(view)
    }

    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View
}
