package com.ralranix.agri.operation.component.route.upload.v4;

import com.ralranix.agri.operation.base.model.uav.Uav;

/**
 * One condition the UAV must meet before a route is started.
 */
public abstract class Checker {
    private volatile boolean pass = false;

    public abstract void check(Uav uav);

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }
}
