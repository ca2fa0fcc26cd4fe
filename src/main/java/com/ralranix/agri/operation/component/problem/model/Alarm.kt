/*
 * Describes one alarm request, built by chained setters and broadcast with INTENT_ACTION, carried
 * under EXTRA_ALARM. Each setter stores its value and ORs a bit into action: message sets SPEAK, a
 * positive vibrate sets VIBRATE and a positive sound sets SOUND. writeToParcel and the Parcel
 * constructor must read and write fields in the same order.
 */
package com.ralranix.agri.operation.component.problem.model

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

class Alarm() : Parcelable {

    companion object CREATOR : Parcelable.Creator<Alarm> {
        const val INTENT_ACTION = "com.ralranix.operation.intent.action.ALARM"
        const val EXTRA_ALARM = "Alarm"
        /**
         * These are bit flags combined in action; for example, message then vibrate(1) gives 1 or
         * 2, which is 3.
         */
        const val SPEAK = 1
        const val VIBRATE = 2
        const val SOUND = 4
        override fun createFromParcel(parcel: Parcel): Alarm {
            return Alarm(parcel)
        }

        override fun newArray(size: Int): Array<Alarm?> {
            return arrayOfNulls(size)
        }
    }

    var action = 0
    var message: String? = null
    var vibrate = 0
    var sound = 0

    constructor(parcel: Parcel) : this() {
        action = parcel.readInt()
        message = parcel.readString()
        vibrate = parcel.readInt()
        sound = parcel.readInt()
    }

    fun message(message: String): Alarm {
        this.message = message
        action = action or SPEAK
        return this
    }

    fun vibrate(vibrate: Int): Alarm {
        this.vibrate = vibrate
        // Zero or a negative value is stored but adds no bit, and no setter ever clears a bit, so
        // vibrate(0) after vibrate(1) leaves VIBRATE set.
        if(vibrate > 0) {
            action = action or VIBRATE
        }
        return this
    }

    fun sound(sound: Int): Alarm {
        this.sound = sound
        if(sound > 0) {
            action = action or SOUND
        }
        return this
    }

    fun post(context: Context?) {
        // A null context sends nothing and raises no error.
        context ?: return
        context.sendBroadcast(Intent(INTENT_ACTION).putExtra(EXTRA_ALARM, this))
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(action)
        parcel.writeString(message)
        parcel.writeInt(vibrate)
        parcel.writeInt(sound)
    }

    override fun describeContents(): Int {
        return 0
    }
}
