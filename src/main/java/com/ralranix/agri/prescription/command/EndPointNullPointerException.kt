/*
 * NullPointerException subtype that getErrorCode maps to ERROR_ENDPOINT_UNINIT, not NNULLPOINTER.
 */
package com.ralranix.agri.prescription.command

class EndPointNullPointerException : NullPointerException {
    constructor() : super()
    constructor(s: String) : super(s)

}
