package com.ralranix.agri.operation.session.rover.annotations

/**
 * The Int parameter is sent as one byte instead of four.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class U8
