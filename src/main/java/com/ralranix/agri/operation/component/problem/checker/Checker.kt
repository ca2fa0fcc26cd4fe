/*
 * Declares one check method, run on a target of type T.
 */
package com.ralranix.agri.operation.component.problem.checker

interface Checker<T> {
    fun check(t: T)
}
