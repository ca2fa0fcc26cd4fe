/*
 * Lets a detail page give DetailDialog a drawable resource for its tab.
 */
package com.ralranix.agri.operation.component.uav.detail

interface ITabIcon {
    fun getTabIcon(): Int
}
