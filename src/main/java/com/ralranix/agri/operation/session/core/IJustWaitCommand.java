package com.ralranix.agri.operation.session.core;

/**
 * A command that, when justWait() is true, sends nothing and only waits for the device's frame.
 */
public interface IJustWaitCommand {
    boolean justWait();
}
