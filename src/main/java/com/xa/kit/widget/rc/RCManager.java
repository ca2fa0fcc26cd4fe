package com.xa.kit.widget.rc;

import com.ralranix.agri.common.device.rc.RC;

/**
 * The remote controller the app is linked to; the data loopers fill it and the screens read it.
 */
public final class RCManager {
    public static final RC current = new RC();

    private RCManager() {
    }

    public static RC getCurrent() {
        return current;
    }
}
