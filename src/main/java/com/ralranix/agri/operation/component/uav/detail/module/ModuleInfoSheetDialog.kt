/*
 * Fills a bottom sheet with rows that describe the module held in content, which must be set
 * before the view is created. The kind of content picks the rows. An ESC group gets four fixed
 * rows, M1 to M4. A radar group gets one row per reported item, named by its position. Any other
 * module gets id, firmware, hardware and status rows. In every case, name/value pairs from
 * content.extends are added after these rows.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import android.os.Bundle
import android.view.View

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.view.TextItemHolder
import com.ralranix.agri.operation.view.dialog.bottomsheet.InfoBottomSheetSimple

class ModuleInfoSheetDialog : InfoBottomSheetSimple() {

    lateinit var content: DetailFragmentModule.ModuleDescription

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        when (val c = content) {
            is DetailFragmentModule.EscModuleGroupDescription -> {
                title = Res.getString(R.string.module_name_0x13)
                val m1 = TextItemHolder(listContainer).setName("M1 " + resources.getString(R.string.module_name_0x13))
                val m2 = TextItemHolder(listContainer).setName("M2 " + resources.getString(R.string.module_name_0x13))
                // All four rows are created up front, so a row appears even when no item reports
                // its index.
                val m3 = TextItemHolder(listContainer).setName("M3 " + resources.getString(R.string.module_name_0x13))
                val m4 = TextItemHolder(listContainer).setName("M4 " + resources.getString(R.string.module_name_0x13))
                // Items with an index outside 1 to 4 are dropped. A repeated index overwrites the
                // text of the same row.
                c.items.forEach { module ->
                    val holder = when (module.index) {
                        1 -> m1
                        2 -> m2
                        3 -> m3
                        4 -> m4
                        else -> null
                    }

                    holder?.let {
                        if (module.isOnline()) {
                            it.setText(module.displayFirmwareString)
                        } else {
                            // An offline module still shows its firmware string, with the offline
                            // label added after a space.
                            it.setText(module.displayFirmwareString + " " + Res.getString(R.string.main_module_offline))
                        }
                    }
                }
            }
            is DetailFragmentModule.RadarModuleGroupDescription -> {
                title = Res.getString(R.string.module_name_0x17)
                // Unlike the ESC case, rows are made only for items that are present, in item
                // order. A missing radar leaves no row, and a duplicate index adds a second row.
                c.items.forEach { module ->
                    val holder = when (module.index) {
                        1 -> TextItemHolder(listContainer).setName(resources.getString(R.string.front_radar))
                        2 -> TextItemHolder(listContainer).setName(resources.getString(R.string.rear_radar))
                        3 -> TextItemHolder(listContainer).setName(resources.getString(R.string.right_radar))
                        4 -> TextItemHolder(listContainer).setName(resources.getString(R.string.left_radar))
                        else -> null
                    }
                    holder?.let {
                        if (module.isOnline()) {
                            it.setText(module.displayFirmwareString)
                        } else {
                            it.setText(module.displayFirmwareString + " " + Res.getString(R.string.main_module_offline))
                        }
                    }
                }
            }
            else -> {
                title = OperationRes.getModuleName(c.type)
                // A null id is shown as an empty string.
                TextItemHolder(listContainer).setName(resources.getString(R.string.device_id)).setText(c.id ?: "")
                TextItemHolder(listContainer).setName(resources.getString(R.string.fw_version)).setText(c.displayFirmwareString)
                TextItemHolder(listContainer).setName(resources.getString(R.string.hw_version)).setText(c.displayHardwareString)
                val status: String =
                    if (c.isOnline()) resources.getString(R.string.online) else resources.getString(R.string.offline)
                TextItemHolder(listContainer).setName(resources.getString(R.string.status)).setText(status)
            }
        }

        // Only entries with at least two elements become a row, built from the first two. An entry
        // holding just a name is skipped, and any elements past the second are ignored.
        content.extends.forEach {
            if (it.size != 0) {
                if (it.size >= 2) {
                    val name = it[0]
                    val value = it[1]
                    TextItemHolder(listContainer).setName(name).setText(value)
                }
            }
        }
    }

    /**
     * The title is assigned directly in onViewCreated, so this returns 0 rather than a resource
     * id.
     */
    override fun getTitleRes(): Int {
        return 0
    }
}
