/*
 * Acts as an ARouter provider that reports how many route records the database counts as not
 * submitted, and whether that count is above zero.
 */
package com.ralranix.agri.operation.app.home.drawer.record

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.ralranix.agri.common.provider.IDeviceTaskRecordProvider
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase

class DeviceTaskRecordProvider : IDeviceTaskRecordProvider, IProvider {
    override fun getUnSubmit(): Int {
        return RouteRecordDatabase.getInstance().routRecordM().getUnSubmitCount(false)
    }

    override fun hasUnSubmit(): Boolean {
        return getUnSubmit() > 0
    }

    override fun init(context: Context?) {

    }
}
