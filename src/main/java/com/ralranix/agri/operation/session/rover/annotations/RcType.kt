/*
 * Runtime-retained function annotation whose single Int value reflection can read.
 */
package com.ralranix.agri.operation.session.rover.annotations

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class RcType(val value: Int)
