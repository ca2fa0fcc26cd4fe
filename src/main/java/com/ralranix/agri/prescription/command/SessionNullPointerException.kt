/*
 * NullPointerException subtype that getErrorCode maps to ERROR_SESSION_UNINIT, not NNULLPOINTER.
 */
package com.ralranix.agri.prescription.command

class SessionNullPointerException : NullPointerException {
    constructor() : super()
    constructor(s: String) : super(s)

}
