/*
 * Callback receiving the tagged messages from the path builder's debug logging.
 */
package com.ralranix.agri.algorithm.path;

public interface LogListener {
    void onLog(String tag, String msg);
}
