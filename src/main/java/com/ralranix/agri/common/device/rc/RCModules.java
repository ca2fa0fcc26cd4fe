package com.ralranix.agri.common.device.rc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The firmware modules of the remote controller as last read, and when; invalidate() makes the
 * next poll read them again.
 */
public class RCModules {
    private List<RCModule> modules = Collections.emptyList();
    private long lastUpdateTime;

    public synchronized void update(List<RCModule> list) {
        modules = new ArrayList<>(list);
        lastUpdateTime = System.currentTimeMillis();
    }

    public synchronized RCModule find(int type) {
        for (RCModule module : modules) {
            if (module.getType() == type) {
                return module;
            }
        }
        return null;
    }

    public synchronized List<RCModule> getAll() {
        return modules;
    }

    public synchronized long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public synchronized void invalidate() {
        lastUpdateTime = 0;
    }
}
