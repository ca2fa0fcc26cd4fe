/*
 * Unchecked exception that holds a code and a msg. toString reports both, but getMessage stays
 * null because no message is passed to the superclass.
 */
package com.ralranix.agri.operation.base.exception

class RequestException(val code : Int, val msg : String) : RuntimeException() {
    override fun toString(): String {
        return "RequestException(code=$code, msg='$msg')"
    }
}
