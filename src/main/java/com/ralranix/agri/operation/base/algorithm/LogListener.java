/*
 * Receives tagged debug messages that BufferedBoundaryAlgorithm forwards when logging is on.
 */
package com.ralranix.agri.operation.base.algorithm;

public interface LogListener {

    void onLog(String tag, String msg);

}
