/*
 * Generic callback receiving an integer progress and a possibly null value of T.
 */
package com.ralranix.agri.operation.base.listener

interface OnValueChangedListener<T> {
    fun onValueChangeCompleted(progress: Int, value: T?)
}
