/*
 * Describes one route profile entry: a row number, the start and end waypoint indexes it spans,
 * and work-area and transition kinds whose values the companion constants name. setBuffer fills
 * the fields from a byte array read in sequence, so the read order defines the byte layout.
 */
package com.xa.xdk.emu.device.rover.model

import com.ralranix.agri.operation.session.util.BufferConverter

class WayPointProfileV2 {
    companion object {
        const val WORK_AREA_START = 1
        const val WORK_AREA_WORK = 2
        const val WORK_AREA_GO_HOME = 3

        const val TRANS_TYPE_NORMAL = 1
        const val TRANS_TYPE_TRAN = 2
        const val TRANS_TYPE_OBSTACLE = 3
    }

    var Index = 0
    var RowNum = 0
    var StartWp = 0
    var EndWp = 0
    var WorkArea = 0
    var TransType = 0

    fun setBuffer(buffer: ByteArray) {
        // An empty buffer leaves every field at its previous value.
        if (buffer.isEmpty()) {
            return
        }

        val converter = BufferConverter(buffer)

        // The read order is fixed: four u16 values for the indexes and row, then two u8 values for
        // the kinds.
        Index = converter.u16
        RowNum = converter.u16
        StartWp = converter.u16
        EndWp = converter.u16
        WorkArea = converter.u8
        TransType = converter.u8
    }

    override fun toString(): String {
        return "Task(Index=$Index, RowNum=$RowNum, StartWp=$StartWp, EndWp=$EndWp, WorkArea=$WorkArea, TransType=$TransType)"
    }
}
