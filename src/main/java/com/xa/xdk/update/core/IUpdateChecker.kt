package com.xa.xdk.update.core

import com.xa.xdk.update.core.model.UpdateInfo

interface IUpdateChecker {
    /** Returns the updates available now; blocks on the device and the network. */
    fun check(): List<UpdateInfo>
}
