/*
 * Exception subclass with no message; getErrorCode classifies it as TIME_OUT.
 */
package com.ralranix.agri.prescription.command

class CommandException:Exception()
