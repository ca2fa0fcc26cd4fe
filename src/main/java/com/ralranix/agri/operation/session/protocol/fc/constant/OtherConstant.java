/*
 * Light mode settings coded 0 for off, 1 for on and 2 for automatic.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public interface OtherConstant {

    interface LightModeConfig {
        int OFF = 0;
        int ON = 1;
        int AUTO = 2;
    }
}
