package com.ralranix.agri.operation.component.upgrade.v2

import java.io.File

/**
 * Marks the item at [position] to be upgraded from the given local firmware file.
 */
internal class FirmwareFileCallback(private val owner: UpgradeListFragment, private val position: Int) : (File) -> Unit {
    /**
     * position is fixed at construction. If no item exists there any more, nothing changes.
     */
    override fun invoke(file: File) {
        this.owner.adapter.getItem(this.position)?.apply {
            this.useLocalFile = true
            this.downloadSavePath = file.absolutePath
            this.description = "[DEBUG]${file.nameWithoutExtension}"
            this.showDescription = true
            // Only this row is redrawn, so its new description appears.
            this@FirmwareFileCallback.owner.adapter.notifyItemChanged(this@FirmwareFileCallback.position)
        }
    }
}
