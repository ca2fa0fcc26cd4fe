package com.ralranix.agri.operation.session.core;

/**
 * A request whose reply bytes are turned into a RESULT.
 */
public interface ICommand<RESULT> {
    RESULT onResult(byte[] buffer);
}
