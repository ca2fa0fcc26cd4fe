package com.ralranix.agri.operation.component.route.upload.v4;

import com.ralranix.agri.operation.R;
import com.ralranix.agri.operation.base.model.uav.Uav;
import com.xa.xdk.common.Res;

/**
 * The heading accuracy holds steady: it moves by no more than {@link #MAX_CHANGE} from one sample
 * to the next.
 */
public class HeadingAccuracyChangeChecker extends PeriodChecker {
    public static final double MAX_CHANGE = 2.0;

    private Double last = null;

    @Override
    protected boolean sample(Uav uav) {
        double accuracy = uav.getFcData().getHeadingAccuracy();
        boolean steady = last == null || Math.abs(accuracy - last) <= MAX_CHANGE;
        last = accuracy;
        return steady;
    }

    @Override
    public String getNoPassMessage() {
        return Res.INSTANCE.getString(R.string.routeStarter_check_heading);
    }
}
