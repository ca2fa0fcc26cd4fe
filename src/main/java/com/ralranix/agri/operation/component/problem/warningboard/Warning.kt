/*
 * Describes one warning entry, built by chained setters and broadcast with either the add or the
 * remove action, carried under EXTRA_WARNING. key identifies the entry and groupId carries a group
 * number; type is carried along but not read in this code. writeToParcel and the Parcel
 * constructor must keep the same field order: key, message, type, groupId.
 */
package com.ralranix.agri.operation.component.problem.warningboard

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

class Warning() : Parcelable {
    companion object CREATOR: Parcelable.Creator<Warning> {
        const val INTENT_ACTION_PUT = "com.ralranix.operation.intent.action.WARNING_ADD"
        const val INTENT_ACTION_REMOVE = "com.ralranix.operation.intent.action.WARNING_REMOVE"
        const val EXTRA_WARNING = "Warning"
        override fun createFromParcel(parcel: Parcel): Warning {
            return Warning(parcel)
        }

        override fun newArray(size: Int): Array<Warning?> {
            return arrayOfNulls(size)
        }
    }
    /**
     * WarningGroup ignores any warning whose key is null, so set a key before posting.
     */
    var key: String? = null
    var message: String? = null
    var type = 0
    /**
     * Defaults to 0 when groupId is never called.
     */
    var groupId = 0

    constructor(parcel: Parcel) : this() {
        key = parcel.readString()
        message = parcel.readString()
        type = parcel.readInt()
        groupId = parcel.readInt()
    }

    fun key(key: String): Warning {
        this.key = key
        return this
    }

    fun message(message: String): Warning {
        this.message = message
        return this
    }

    fun type(type: Int): Warning {
        this.type = type
        return this
    }

    fun groupId(groupId: Int): Warning {
        this.groupId = groupId
        return this
    }

    /**
     * Nullable strings are written as they are, so a missing message stays null after the round
     * trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(message)
        dest.writeInt(type)
        dest.writeInt(groupId)
    }

    /**
     * A null context sends nothing.
     */
    fun postAdd(context: Context?) {
        context ?: return
        context.sendBroadcast(Intent(INTENT_ACTION_PUT).putExtra(EXTRA_WARNING, this))
    }

    /**
     * The whole warning is sent, but WarningGroup.remove looks only at its key.
     */
    fun postRemove(context: Context?) {
        context ?: return
        context.sendBroadcast(Intent(INTENT_ACTION_REMOVE).putExtra(EXTRA_WARNING, this))
    }

    override fun describeContents(): Int {
        return 0
    }
}
