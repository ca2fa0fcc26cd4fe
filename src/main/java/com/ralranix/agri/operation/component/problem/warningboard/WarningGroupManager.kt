/*
 * Keeps one app-wide list of warning groups, fed by two non-exported broadcast actions that each
 * carry a parcelable Warning extra. The receiver routes each broadcast to addWarning or
 * removeWarning. Each change posts the list to the warningGroup LiveData for observers such as a
 * warning board. Call registerReceiver before broadcasts can arrive; unregistering clears every
 * group.
 */
package com.ralranix.agri.operation.component.problem.warningboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

object WarningGroupManager {
    /**
     * Backing store in insertion order; group ids are unique only through addGroup's check, while
     * addWarning appends a group only when its id is absent.
     */
    private val list = ArrayList<WarningGroup>()
    /**
     * Receives the backing list itself, not a copy, so observers see its later changes too.
     */
    val warningGroup = MutableLiveData<List<WarningGroup>>()
    /**
     * Tracks registration so a second unregister becomes a no-op instead of an
     * IllegalArgumentException from the Context.
     */
    private var isRegist: Boolean = false

    private val errorReceiver by lazy { ErrorStackReceiver() }
    fun registerReceiver(context: Context) {
        // Unregisters first, so calling this twice never stacks two registrations of the same
        // receiver; this also empties the list.
        unRegisterReceiver(context)
        val filter = IntentFilter().apply {
            addAction("com.ralranix.operation.intent.action.WARNING_ADD")
            addAction("com.ralranix.operation.intent.action.WARNING_REMOVE")
        }
        context.registerReceiver(errorReceiver, filter, Context.RECEIVER_NOT_EXPORTED)

        isRegist = true
    }

    fun unRegisterReceiver(context: Context) {
        if (!isRegist) {
            return
        }
        try {
            context.unregisterReceiver(errorReceiver)
            // If unregistering throws, the flag stays true, so a later call tries again.
            isRegist = false
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The list is cleared even when unregistering failed.
            cleanGroup()
        }
    }

    private fun containGroup(id: Int): Boolean {
        list.forEach {
            if (it.id == id) {
                return true
            }
        }
        return false
    }

    fun getGroup(id: Int): WarningGroup? {
        list.forEach {
            if (it.id == id) {
                return it
            }
        }
        return null
    }

    fun indexOf(id: Int): Int {
        return list.indexOfFirst { it.id == id }
    }

    fun getGroupByIndex(index: Int): WarningGroup? {
        return if (index >= list.size || index < 0) {
            null
        } else
            list[index]
    }

    fun addGroup(newGroup: WarningGroup) {
        // A group whose id is already present is ignored, and nothing is posted.
        if (!containGroup(newGroup.id)) {
            list.add(newGroup)
            warningGroup.postValue(list)
        }
    }

    fun cleanGroup() {
        list.clear()
        warningGroup.postValue(list)
    }

    fun addWarning(warning: Warning) {
        val index = indexOf(warning.groupId)
        if (index < 0) {
            // A warning whose group is unknown creates a group titled "Error" under that id. For
            // example, the first warning with groupId 5 adds group 5 holding just that warning.
            WarningGroup(warning.groupId, "Error").apply {
                put(warning)
                list.add(this)
            }
        } else {
            getGroupByIndex(index)?.apply {
                put(warning)
            }
        }
        warningGroup.postValue(list)
    }

    fun removeWarning(warning: Warning) {
        val index = indexOf(warning.groupId)
        // Warnings for unknown groups are dropped without posting. An emptied group stays in the
        // list.
        if (index < 0) {
            return
        }
        getGroupByIndex(index)?.apply { remove(warning) }
        warningGroup.postValue(list)
    }


    // Adds or removes the broadcast "Warning" extra depending on the intent action
    private class ErrorStackReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast with no action, no "Warning" extra, an extra of another type, or an
            // unknown action changes nothing.
            intent?.action?.also {
                (intent.getParcelableExtra<Parcelable>("Warning") as? Warning)?.also { error ->
                    when (it) {
                        "com.ralranix.operation.intent.action.WARNING_ADD" -> addWarning(error)
                        "com.ralranix.operation.intent.action.WARNING_REMOVE" -> removeWarning(error)
                    }
                }
            }
        }
    }
}
