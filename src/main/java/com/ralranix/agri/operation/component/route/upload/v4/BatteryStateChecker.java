package com.ralranix.agri.operation.component.route.upload.v4;

import com.ralranix.agri.operation.R;
import com.ralranix.agri.operation.base.model.uav.Uav;
import com.xa.xdk.common.Res;

/**
 * The battery reports none of the fault bits that the battery problem checker warns about
 * (0x001 to 0x800).
 */
public class BatteryStateChecker extends PeriodChecker {
    public static final long FAULT_MASK = 0xFFFL;

    @Override
    protected boolean sample(Uav uav) {
        return (uav.getBatteryData().getStatus() & FAULT_MASK) == 0;
    }

    @Override
    public String getNoPassMessage() {
        return Res.INSTANCE.getString(R.string.routeStarter_check_battery);
    }
}
