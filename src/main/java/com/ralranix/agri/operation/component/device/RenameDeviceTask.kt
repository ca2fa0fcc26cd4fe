/*
 * Renames a paired device. It loads the stored record by id, sets the new name and time, writes it
 * back through add, and then updates the in-memory Device.
 */
package com.ralranix.agri.operation.component.device

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB

internal class RenameDeviceTask(
    private val item: Device,
    private val name: String,
) : (SingleTask<*>) -> Unit {
    override fun invoke(task: SingleTask<*>) {
        PrivateDB.getDatabase().deviceDao().let { dao ->
            val bean = dao.getPairedDevice(item.id)!!
            bean.name = name
            bean.updateAt = System.currentTimeMillis()
            dao.add(bean)
            // Runs only after dao.add returns, so a failure keeps the old in-memory name.
            item.name = name
        }
    }
}
