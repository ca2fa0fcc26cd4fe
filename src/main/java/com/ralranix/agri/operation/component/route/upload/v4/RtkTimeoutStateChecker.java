/*
 * Samples the age of the RTK corrections from the flight controller data. PeriodChecker turns the
 * samples into a pass over its window.
 */
package com.ralranix.agri.operation.component.route.upload.v4;

import com.ralranix.agri.operation.R;
import com.ralranix.agri.operation.base.model.uav.Uav;
import com.xa.xdk.common.Res;

/**
 * The RTK corrections are not older than MAX_DIFF_AGE seconds.
 */
public class RtkTimeoutStateChecker extends PeriodChecker {
    public static final int MAX_DIFF_AGE = 15;

    @Override
    protected boolean sample(Uav uav) {
        // Only fix mode 6 is judged, and any other mode passes. An age of exactly 15 still passes,
        // because the test is strictly greater.
        return !(uav.getFcData().getFixMode() == 6 && uav.getFcData().getRtkDiffAge() > MAX_DIFF_AGE);
    }

    @Override
    public String getNoPassMessage() {
        return Res.INSTANCE.getString(R.string.routeStarter_check_rtk_timeout);
    }
}
