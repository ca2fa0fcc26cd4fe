/*
 * Checked exception carrying an int error code next to the usual message and cause; the four
 * constructors cover code alone, code with message, code with message and cause, and code with
 * cause.
 */
package com.ralranix.agri.operation.base.exception;

public class ErrorException extends Exception {

    private int errorCode;

    /**
     * Builds the message from the code, e.g. 42 gives "Error Code 42".
     */
    public ErrorException(int errorCode) {
        super("Error Code " + errorCode);
        this.errorCode = errorCode;
    }

    public ErrorException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public ErrorException(int errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }

    public ErrorException(int errorCode, Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns this, so the code can be changed while rethrowing in one expression.
     */
    public ErrorException setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }
}
