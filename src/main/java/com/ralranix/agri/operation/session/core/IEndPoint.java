package com.ralranix.agri.operation.session.core;

/**
 * Where a pack goes to or comes from; the address bytes are the link's own form.
 */
public interface IEndPoint {
    byte[] getAddress();
}
