/*
 * Callback interface with one no-argument method, onLayoutLoaded, for implementers.
 */
package com.ralranix.agri.operation.base.listener

interface OnUavSelectorEventListener {
    fun onLayoutLoaded()
}
