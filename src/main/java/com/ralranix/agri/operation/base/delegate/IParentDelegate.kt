/*
 * Contract with two callbacks: one for showing a child and one for hiding it.
 */
package com.ralranix.agri.operation.base.delegate

interface IParentDelegate {
    fun onShowChild()
    fun onHideChild()
}
