/*
 * Checked exception with no state of its own; its four constructors only forward message and cause
 * to Exception.
 */
package com.ralranix.agri.operation.base.exception;

public class ValidateException extends Exception {
    public ValidateException() {
        super();
    }

    public ValidateException(String detailMessage) {
        super(detailMessage);
    }

    public ValidateException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ValidateException(Throwable throwable) {
        super(throwable);
    }
}
