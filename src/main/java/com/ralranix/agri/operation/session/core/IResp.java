package com.ralranix.agri.operation.session.core;

/**
 * The decoded result of an executed call.
 */
public interface IResp<T> {
    boolean getBooleanResult();

    T getNotNullResult();

    T getResult();

    /**
     * The result as the type the caller names, as in getResult<FCFileOpen.Result>().
     */
    @SuppressWarnings("unchecked")
    default <R> R getResult(Void... none) {
        return (R) getResult();
    }
}
