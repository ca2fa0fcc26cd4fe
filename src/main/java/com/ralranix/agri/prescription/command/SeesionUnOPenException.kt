/*
 * Unchecked exception with no message; getErrorCode maps it to ERROR_SESSION_UNOPEN.
 */
package com.ralranix.agri.prescription.command

class SeesionUnOPenException : RuntimeException()
