/*
 * Samples whether UavStatusUtil reports the UAV in RTK mode. PeriodChecker passes it only after
 * WINDOW good samples in a row.
 */
package com.ralranix.agri.operation.component.route.upload.v4;

import com.ralranix.agri.operation.R;
import com.ralranix.agri.operation.base.model.uav.Uav;
import com.ralranix.agri.operation.base.util.UavStatusUtil;
import com.xa.xdk.common.Res;

/**
 * The position is RTK fixed.
 */
public class RtkChangeChecker extends PeriodChecker {
    @Override
    protected boolean sample(Uav uav) {
        // Any sample outside RTK mode clears the pass until three good samples follow.
        return UavStatusUtil.INSTANCE.isRtkMode(uav);
    }

    @Override
    public String getNoPassMessage() {
        return Res.INSTANCE.getString(R.string.routeStarter_check_rtk);
    }
}
