/*
 * Tracks how far a route task has got: the last reported waypoint index and status, area and
 * length done against their totals, and which reference indexes are complete. Routes feed it from
 * task reports through the setters and addCompletedRefIndex. Each setter returns this so calls can
 * be chained. Gson saves the completed indexes as a list, and a transient SparseIntArray keeps
 * that list sorted and free of duplicates.
 */
package com.ralranix.agri.operation.component.route.model

import android.util.SparseIntArray
import com.google.gson.annotations.SerializedName

class RouteProgressInfo {
    @SerializedName("task_index")
    var taskWayPointIndex = -1
    @SerializedName("task_status")
    var taskStatus = 0
    @SerializedName("progress_area_size")
    private var progressAreaSize = 0.0
    @SerializedName("total_area_size")
    private var totalAreaSize = 0.0
    @SerializedName("progress_length")
    private var progressLength = 0.0
    @SerializedName("total_length")
    private var totalLength = 0.0
    /**
     * The indexer below is transient, so after Gson deserialization it starts empty. The next
     * addCompletedRefIndex refills it from this list before rebuilding the list.
     */
    @SerializedName("progress_ref_indexes")
    private val completedRefIndexes = ArrayList<Int>()
    /**
     * count and totalCount have no SerializedName, so Gson keys them "count" and "totalCount";
     * nothing in this class sets them.
     */
    var count = 0
    var totalCount = 0

    /**
     * SparseIntArray keeps its keys in ascending order, and a repeated put overwrites the entry,
     * so each index is held once. Only the keys are read.
     */
    @Transient
    private val uniqueRefIndexer = SparseIntArray()

    fun getTotalAreaSize() = totalAreaSize

    fun setTotalAreaSize(totalAreaSize: Double): RouteProgressInfo {
        this.totalAreaSize = totalAreaSize
        return this
    }

    fun getProgressAreaSize() = progressAreaSize

    fun setProgressAreaSize(progressAreaSize: Double): RouteProgressInfo {
        this.progressAreaSize = progressAreaSize
        return this
    }

    fun getTotalLength() = totalLength

    fun setTotalLength(totalLength: Double): RouteProgressInfo {
        this.totalLength = totalLength
        return this
    }

    fun getProgressLength() = progressLength

    fun setProgressLength(progressLength: Double): RouteProgressInfo {
        this.progressLength = progressLength
        return this
    }

    /**
     * Returns the live list, not a copy, so what it shows changes on the next
     * addCompletedRefIndex.
     */
    fun getCompletedRefIndexes(): List<Int> = completedRefIndexes

    fun addCompletedRefIndex(index: Int) {
        for (stored in completedRefIndexes) {
            uniqueRefIndexer.put(stored, stored)
        }
        // A negative index adds nothing; the call then only re-syncs the list with the indexer.
        if (index > -1) {
            uniqueRefIndexer.put(index, index)
        }
        // With the list [5, 2] and index 2, the indexer holds keys 2 and 5, so the list is rebuilt
        // as [2, 5].
        completedRefIndexes.clear()
        for (i in 0 until uniqueRefIndexer.size()) {
            completedRefIndexes.add(uniqueRefIndexer.keyAt(i))
        }
    }

    override fun toString(): String {
        return StringBuilder("RouteProgressInfo(")
            .append("taskWayPointIndex=").append(taskWayPointIndex)
            .append(", taskStatus=").append(taskStatus)
            .append(", progressAreaSize=").append(progressAreaSize)
            .append(", totalAreaSize=").append(totalAreaSize)
            .append(", progressLength=").append(progressLength)
            .append(", totalLength=").append(totalLength)
            .append(", completedRefIndexes=").append(completedRefIndexes)
            .append(", count=").append(count)
            .append(", totalCount=").append(totalCount)
            .append(", uniqueRefIndexer=").append(uniqueRefIndexer)
            .append(")")
            .toString()
    }
}
