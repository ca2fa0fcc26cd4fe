/*
 * Checked exception whose msg is also its message; msg defaults to an empty string and code
 * defaults to 0.
 */
package com.ralranix.agri.operation.base.exception

class FailureException(val msg : String = "", val code : Int = 0) : Exception(msg)
