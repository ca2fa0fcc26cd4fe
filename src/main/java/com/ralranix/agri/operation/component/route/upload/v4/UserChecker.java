package com.ralranix.agri.operation.component.route.upload.v4;

import com.ralranix.agri.operation.base.model.uav.Uav;

/**
 * A confirmation the user ticks; it passes only through {@link #setPass(boolean)}.
 */
public class UserChecker extends Checker {
    @Override
    public void check(Uav uav) {
    }
}
