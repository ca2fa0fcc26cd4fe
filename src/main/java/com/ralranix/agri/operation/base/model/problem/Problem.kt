/*
 * Represents one tracked problem with an id, category, message, severity level, lifecycle state
 * and enabled flag, and can be passed between Android components as a Parcelable. Setting state
 * records the current wall-clock time in updateAt. Only the occur and persists states count as an
 * active problem. Equality and hashing use the id alone.
 */
package com.ralranix.agri.operation.base.model.problem

import android.os.Parcel
import android.os.Parcelable

class Problem() : Parcelable {
    /**
     * The companion is the Parcelable creator and also holds the state and level constants.
     */
    companion object CREATOR : Parcelable.Creator<Problem> {

        const val STATE_NONE = 0
        const val STATE_OCCUR = 1
        const val STATE_PERSISTS = 2
        const val STATE_AWAY = 3

        const val LEVEL_NOTHING = 0
        const val LEVEL_WARNING = 1
        const val LEVEL_CRITICAL = 2

        override fun createFromParcel(parcel: Parcel): Problem {
            return Problem(parcel)
        }

        override fun newArray(size: Int): Array<Problem?> {
            return arrayOfNulls(size)
        }
    }

    var id: String? = null
    var category = 0
    var message: String? = null
    var level = 0
    /**
     * The initializer skips the custom setter, so a new Problem keeps updateAt at 0 until state is
     * assigned.
     */
    var state = STATE_NONE
        set(value) {
            field = value
            updateAt = System.currentTimeMillis()
        }
    var updateAt: Long = 0
    var enabled = true

    constructor(id: String) : this(id, 0, null)
    constructor(id: String, category: Int) : this(id, category, null)
    constructor(id: String, category: Int, message: String?) : this() {
        this.id = id
        this.category = category
        this.message = message
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        category = parcel.readInt()
        message = parcel.readString()
        level = parcel.readInt()
        state = parcel.readInt()
        // This must come after reading state: that assignment set updateAt to now, and this line
        // restores the sent timestamp.
        updateAt = parcel.readLong()
        // enabled travels as one byte written as 1 or 0, and any nonzero byte reads back as true.
        enabled = parcel.readByte() != 0.toByte()
    }

    /**
     * The write order must match the read order in the Parcel constructor field by field, or every
     * later field is misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(category)
        parcel.writeString(message)
        parcel.writeInt(level)
        parcel.writeInt(state)
        parcel.writeLong(updateAt)
        parcel.writeByte(if (enabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * For example, STATE_AWAY (3) and STATE_NONE (0) both return false.
     */
    fun hasProblem(): Boolean {
        return state == STATE_OCCUR || state == STATE_PERSISTS
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Problem

        // Two problems with null ids compare equal.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }
}
