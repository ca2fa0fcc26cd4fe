package com.ralranix.agri.operation.session.core;

/**
 * The decoded result of an executed call.
 */
public interface IResp<T> {
    boolean getBooleanResult();

    T getNotNullResult();

    T getResult();
}
