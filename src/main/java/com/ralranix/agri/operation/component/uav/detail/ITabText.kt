/*
 * Contract for a detail page that supplies a string for its tab.
 */
package com.ralranix.agri.operation.component.uav.detail

interface ITabText {
    fun getTabText(): String
}
