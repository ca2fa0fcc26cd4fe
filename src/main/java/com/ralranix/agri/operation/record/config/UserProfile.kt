/*
 * Keeps one in-memory user profile in mutable fields and copies it to and from a preference store
 * named by TAG, using the RecordConstant keys. load overwrites every field from the store and save
 * writes them back. Fields read before load keep their declared defaults, and changes made without
 * save are lost when the process ends. The access token is not kept here; each call reads it from
 * the account manager.
 */
package com.ralranix.agri.operation.record.config

import android.content.Context

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.utils.SharedPreHelper

object UserProfile {
    const val TAG = "operation_record_user_profile"

    var name = ""
    var id: Int = 0
    var grade = ""
    var avatar = ""
    var operationAreaSize = 0f
    var operationTime = 0f
    var operationSortie = 0
    var lastDayWorkPosition = -1L


    fun getAccessToken(): String {
        return AccountManager.getInstance().user.accessToken
    }

    fun load(context: Context) {
        val pre = SharedPreHelper(context, TAG)
        this.name = pre.getString(RecordConstant.USER_NAME)
        this.id = pre.getInt(RecordConstant.USER_ID)
        this.grade = pre.getString(RecordConstant.USER_GRADE)
        this.avatar = pre.getString(RecordConstant.USER_AVATAR)
        this.operationAreaSize = pre.getFloat(RecordConstant.USER_OPERATION_AREA_SIZE)
        this.operationTime = pre.getFloat(RecordConstant.USER_OPERATION_TIME)
        this.operationSortie = pre.getInt(RecordConstant.USER_OPERATION_SORTIE)
        this.lastDayWorkPosition = pre.getLong(RecordConstant.DAY_WORK_LAST_POSITION)
    }

    fun save(context: Context) {
        val pre = SharedPreHelper(context, TAG)
        pre.setString(RecordConstant.USER_NAME, this.name)
        pre.setInt(RecordConstant.USER_ID, this.id)
        pre.setString(RecordConstant.USER_GRADE, this.grade)
        pre.setString(RecordConstant.USER_AVATAR, this.avatar)
        pre.setFloat(RecordConstant.USER_OPERATION_AREA_SIZE, this.operationAreaSize)
        pre.setFloat(RecordConstant.USER_OPERATION_TIME, this.operationTime)
        pre.setInt(RecordConstant.USER_OPERATION_SORTIE, this.operationSortie)
        // A position of zero or below is not written, so the earlier stored value stays. The
        // default of -1 therefore never overwrites a saved position.
        if (this.lastDayWorkPosition > 0) {
            pre.setLong(
                RecordConstant.DAY_WORK_LAST_POSITION,
                this.lastDayWorkPosition
            )
        }
    }

}
