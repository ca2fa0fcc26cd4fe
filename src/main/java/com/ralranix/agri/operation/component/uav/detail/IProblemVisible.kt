/*
 * Lets a detail page report problems, shown as its tab's badge count.
 */
package com.ralranix.agri.operation.component.uav.detail

interface IProblemVisible {
    fun getProblemCount(): Int
    fun checkProblem()
}
