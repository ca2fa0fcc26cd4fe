/*
 * Holds a current value and the previous one; each set moves current into last.
 */
package com.ralranix.agri.operation.component.problem.model

class LastCache<T>(private var value: T) {
    var last: T = value
        private set
    fun get(): T{
        return value
    }
    fun set(v: T){
        last = value
        value = v
    }
}
