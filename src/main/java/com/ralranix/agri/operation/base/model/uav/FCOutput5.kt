/*
 * Holds the most recent FCOutput5Data snapshot as mutable fields, each copied one to one by
 * update; a null result returns early and keeps the previous values. isProtectEnabled is derived
 * from oaMode on every read rather than stored, so it always follows the last update.
 */
package com.ralranix.agri.operation.base.model.uav

import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput5Data

class FCOutput5 {
    var Status = 0
    var Mode = 0
    var Index = 0
    var Start = 0
    var Num = 0

    var Cmd = 0
    var CmdStatus = 0
    var State = 0

    var LinkStatus = 0

    var HeightMode: Int = 0
    var ErrHandling: Int = 0

    var SetStartFalg: Int = 0

    var SafeMode: Int = 0

    var TapandgoStatus: Int = 0

    var ContinueMode: Int = 0

    var oaMode: Int = 0

    /**
     * True when oaMode is 0 or 1. Any other value reads as false.
     */
    val isProtectEnabled: Boolean
        get() = oaMode == 1 || oaMode == 0

    fun update(result: FCOutput5Data?) {
        if (result == null)
            return
        Status = result.Status
        Mode = result.Mode
        Index = result.Index
        Start = result.Start
        Num = result.Num

        Cmd = result.Cmd
        CmdStatus = result.CmdStatus
        State = result.State

        LinkStatus = result.LinkStatus

        HeightMode = result.HeightMode

        ErrHandling = result.ErrHandling

        SetStartFalg = result.SetStartFalg

        SafeMode = result.SafeMode
        TapandgoStatus = result.TapandgoStatus

        ContinueMode = result.ContinueMode

        // The source field is OaMode while the local one is oaMode, the only name here that starts
        // lowercase.
        oaMode = result.OaMode
    }
}
