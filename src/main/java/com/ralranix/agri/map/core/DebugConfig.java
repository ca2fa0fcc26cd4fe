package com.ralranix.agri.map.core;

/**
 * Switches the map library's debug logging.
 */
public final class DebugConfig {
    public static boolean DEBUG = false;

    private DebugConfig() {
    }
}
